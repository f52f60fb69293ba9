/*
 * Callback through which an item reports a handled key to its owner.
 */
package app.ui;

public interface ItemListener {
   void onItemAction(Item item, int keys);
}
