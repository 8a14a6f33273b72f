/*
 * Returns the View for one Item from a possibly recycled convertView, with the inflater, context
 * and parent needed to inflate a new one.
 */
package mibelia.com.clonesdk.Interfaces;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mibelia.com.clonesdk.Models.Item;

public interface InterfaceAdapterItem {
    View returnView(View convertView, Item categoryItem, LayoutInflater inflater, Context context, ViewGroup parent);
}
