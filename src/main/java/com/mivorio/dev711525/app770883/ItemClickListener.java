/*
 * Callback taking the adapter position of the tapped item.
 */
package com.mivorio.dev711525.app770883;

public interface ItemClickListener {
    void onItemClick(int position);
}
