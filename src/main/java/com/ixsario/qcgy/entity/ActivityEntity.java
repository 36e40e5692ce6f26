/*
 * Pairs a page-path tag with the activity class that opens it.
 */
package com.ixsario.qcgy.entity;

public class ActivityEntity {
    public String strTag;
    public Class<?> aClass;

    public ActivityEntity(String strTag, Class<?> aClass) {
        this.strTag = strTag;
        this.aClass = aClass;
    }
}
