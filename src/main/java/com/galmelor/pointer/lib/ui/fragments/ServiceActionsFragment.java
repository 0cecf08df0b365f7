/*
 * Shows a list of service actions and reports the tapped row's index to the host activity. Each
 * row pairs a string from one resource array with the icon at the same index in another. The host
 * must implement ServiceActionListener, and the listener is held only between onAttach and
 * onDetach, so clicks outside that window are dropped. Rendering also reads two flags: row 2
 * changes its color and text with hasUpdates, and row 0 shows the registered text when registered
 * is true.
 */
package com.galmelor.pointer.lib.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.pointer.edu.R;

public class ServiceActionsFragment extends ListFragment {

    public interface ServiceActionListener {
        public void onServiceActionSelected(int index);
    }

    private ServiceActionListener listener = null;
    private boolean hasUpdates = false;
    private boolean registered = false;

    @Override public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // getContext returns null when the fragment is not attached; in that case no adapter or
        // divider is set and the list stays empty.
        final Context context = getContext();
        if (context != null) {
            final Resources resources = context.getResources();
            final TypedArray icons = resources
                    .obtainTypedArray(R.array.service_actions_icons);
            // The adapter copies the resource ids out of the TypedArray in its constructor, so the
            // array can be recycled right after. The finally block recycles it even when the
            // constructor throws on an empty icon array.
            try {
                setListAdapter(new ServiceActionAdapter(getActivity(),
                        R.layout.layout_service_action_item,
                        resources.getStringArray(R.array.service_actions),
                        icons));
            }
            finally {
                icons.recycle();
            }
            // A 1-pixel divider drawn in the same foreground color that the row titles use.
            getListView().setDivider(new ColorDrawable(ContextCompat
                    .getColor(context, R.color.galmelorForeground)));
            getListView().setDividerHeight(1);
        }
    }

    @Override public void onAttach(final Context context) {
        // The check runs before super.onAttach, so a host without the interface fails at attach
        // time rather than at the first click.
        if (!(context instanceof ServiceActionListener)) {
            throw new IllegalStateException();
        }
        listener = (ServiceActionListener) context;
        super.onAttach(context);
    }

    @Override public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override public void onListItemClick(ListView listView, View view,
            int index, long id) {
        super.onListItemClick(listView, view, index, id);
        // The listener is null after onDetach, so a late click does nothing.
        if (listener != null) {
            listener.onServiceActionSelected(index);
        }
    }

    private class ServiceActionAdapter extends ArrayAdapter<String> {

        /**
         * Resource ids copied from the TypedArray; an entry that is not a resource becomes 0, the
         * default passed to getResourceId.
         */
        private final int[] icons;

        ServiceActionAdapter(Context context, int layout, String[] strings,
                TypedArray icons) {
            super(context, layout, strings);
            // An empty icon array is rejected, because every row takes its icon from this array by
            // its own position.
            if (icons.length() < 1) {
                throw new IllegalArgumentException();
            }
            this.icons = new int[icons.length()];
            for (int i = 0; i < icons.length(); i++) {
                this.icons[i] = icons.getResourceId(i, 0);
            }
        }

        @Override public View getView(final int position, final View aView,
                final ViewGroup parent) {
            final String value = getItem(position);
            View view = aView;
            // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
            // only once for each inflated row.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.layout_service_action_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) view
                        .findViewById(R.id.imageViewServiceActionIcon);
                holder.title = (TextView) view.findViewById(R.id.textViewServiceActionName);
                view.setTag(holder);
            }
            if (value != null) {
                final ViewHolder holder = (ViewHolder) view.getTag();
                holder.icon.setBackgroundResource(icons[position]);
                // Example: with hasUpdates false, row 2 gets the foreground color and the
                // title_updates_no text in place of its array string. With hasUpdates true, it
                // gets the update color and keeps the array string.
                holder.title.setTextColor(2 == position && hasUpdates ? ContextCompat
                        .getColor(getContext(), R.color.updateTextColor)
                        : ContextCompat.getColor(getContext(),
                                R.color.galmelorForeground));
                holder.title.setText(2 == position && !hasUpdates ? getString(R.string.title_updates_no)
                        : value);
                // This runs after the setText above, so for row 0 the registered text replaces the
                // array string.
                if (0 == position && registered) {
                    holder.title.setText(R.string.registered);
                }
            }
            return view;
        }

        private class ViewHolder {

            ImageView icon;
            TextView title;
        }
    }
}
