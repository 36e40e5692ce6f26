#!/usr/bin/env python3
"""Build step that Maven has no plugin for: unpack the AARs that maven-dependency-plugin copied
to target/aar/{main,test}, put their classes on the class paths, run aapt once over the app's and
the AARs' resources (R.java and resources.ap_), and tell Robolectric where the manifest and the
resources are. Usage: android.py <framework-res.apk>"""
import os, re, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
classes, test_classes = os.path.join(target, 'classes'), os.path.join(target, 'test-classes')


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('.class'):
                jar.extract(name, dest)


def unpack(folder, dest, skip=()):
    """Unpacks each AAR's classes.jar and libs/*.jar into dest; answers [(res dir, package)]."""
    found = []
    for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if not aar.endswith('.aar') or aar in skip:
            continue
        out = os.path.join(target, 'aar', 'x', aar[:-4])
        with zipfile.ZipFile(os.path.join(folder, aar)) as z:
            for name in z.namelist():
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    unpack_jar(z.read(name), dest)
                elif name.startswith('res/') or name == 'AndroidManifest.xml':
                    z.extract(name, out)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package\s*=\s*"([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        found.append((res if os.path.isdir(res) and os.listdir(res) else None, package))
    return found


def main():
    framework = sys.argv[1]
    main_aars = os.path.join(target, 'aar', 'main')
    libraries = unpack(main_aars, classes)
    unpack(os.path.join(target, 'aar', 'test'), test_classes,
           skip=set(os.listdir(main_aars)) if os.path.isdir(main_aars) else set())
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
               '-S', os.path.join(base, 'src', 'main', 'res')]
    for res, _ in libraries:
        if res:
            command += ['-S', res]
    packages = sorted({package for _, package in libraries})
    command += ['-I', framework, '--extra-packages', ':'.join(packages), '-J', gen, '-F', apk]
    subprocess.run(command, check=True)
    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixsario.qcgy\n'
                % (manifest, apk))


if __name__ == '__main__':
    main()
