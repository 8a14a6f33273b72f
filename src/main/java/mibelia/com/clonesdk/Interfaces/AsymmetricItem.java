/*
 * Reports how many columns and rows an implementing item spans.
 */
package mibelia.com.clonesdk.Interfaces;

public interface AsymmetricItem {
    int getColumnSpan();
    int getRowSpan();
}
