/*
 * Callback for a tapped dialog row, receiving the source object and the row's position.
 */
package com.example.weight.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
