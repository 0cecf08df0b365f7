package com.galmelor.pointer.lib.drawing.labels.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmelor.pointer.lib.label.LabelElement;
import com.galmelor.pointer.lib.label.LabelTemplate;
import com.galmelor.pointer.lib.label.TextLabel;
import com.galmelor.pointer.edu.R;

/**
 * An adapter for label entries.
 *
 * Label entries are composed of a template and input data records.
 * This adapter deals exclusively with template TextLabel instances,
 * displaying each string descriptor as a table row, along with a single
 * column to match it against input data. Each TextLabel in the template is
 * linked to the matching element of the 'dataFields' parameter, or to a
 * constant value.
 */
public class LabelDataColumnAdapter extends ArrayAdapter<LabelDataColumnLink> {

    /**
     * Initializes this instance.
     *
     * @param context        	the current context.
     * @param labelFields			the template element repository.
     * @param dataFields     	the string data field descriptions.
     */
    public LabelDataColumnAdapter(final Context context, final LabelTemplate labelFields, final String[] dataFields) {
        super(context, R.layout.layout_attribute_list_item);

        if (dataFields != null) {
            // One spinner adapter listing the data field names, shared by all rows. It is null
            // without data fields, and then rows can only take constants.
            this.columnAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dataFields);
            this.columnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } else {
            this.columnAdapter = null;
        }
        this.labelFields = labelFields;
        // Only TextLabel elements get a row. attributeIndex keeps the template position, so a row
        // maps back to its element even when other elements are skipped.
        for (int ii = 0; ii < labelFields.getElementCount(); ii++) {
            LabelElement descriptor = labelFields.getElement(ii);
            if (descriptor instanceof  TextLabel) {
                LabelDataColumnLink attrSource = new LabelDataColumnLink();
                attrSource.attributeIndex = ii;
                if (dataFields != null) {
                    for (int jj = 0; jj < dataFields.length; jj++) {
                        // A field whose name matches the label name, ignoring case, is
                        // preselected, and the first match wins. Without a match, columnIndex
                        // keeps its default of 0.
                        if (((TextLabel) descriptor).getName().equalsIgnoreCase(dataFields[jj])) {
				            attrSource.columnIndex = jj;
				            break;
                        }
			        }
                }
                add(attrSource);
            }
        }
    }

    /**
     * Called after every edit so the listener can re-check completeness.
     */
    final void notifyListener() {
        if (listener != null) {
            listener.onChanged(isComplete());
        }
    }

    /**
     * One entry per row, in row order. The entry is null where no constant was set.
     */
    public String[] getConstantValues() {
        final String[] constants = new String[getCount()];
        for (int ii = 0; ii < constants.length; ii++) {
            constants[ii] = getItem(ii).constantValue;
        }
        return constants;
    }

    /**
     * Without data columns, every row needs a constant. With data columns, a row needs either a
     * constant or a columnIndex other than -1.
     */
    public boolean isComplete() {
        if (this.columnAdapter == null) { // no data columns.
            for (int ii = 0; ii < getCount(); ii++) {
                if (null == getItem(ii).constantValue) {
                    return false;
                }
            }
        } else {
            for (int ii = 0; ii < getCount(); ii++) {
                final LabelDataColumnLink link = getItem(ii);
                if (link.constantValue == null && (link.columnIndex < 0 || link.columnIndex >= this.columnAdapter.getCount())) { // needs column selected/value assigment.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LabelDataColumnLink item = getItem(position);
        final ViewHolder container;
        View labelViewRoot;
        // Rows are recycled. The holder is stored as the view tag, so a recycled view skips the
        // findViewById lookups.
        if (convertView == null) { // get a row
            container = new ViewHolder();
            labelViewRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_attribute_list_item, parent, false);
            container.changeButton = (Button) labelViewRoot.findViewById(R.id.buttonDbfAttributeChangeValue);
            container.spinner = (Spinner) labelViewRoot.findViewById(R.id.spinnerDbfAttributeColumn);
            container.nameView = (TextView) labelViewRoot.findViewById(R.id.textViewDbfAttributeColumnName);
            container.valueView = (TextView) labelViewRoot.findViewById(R.id.textViewDbfAttributeValue);
            labelViewRoot.setTag(container);
        } else {
            container = (ViewHolder) convertView.getTag();
            labelViewRoot = convertView;
        }
        if (item != null) {
            container.nameView.setText(((TextLabel) labelFields.getElement(item.attributeIndex)).getName()); // fill labels.
            if (this.columnAdapter != null) { // data columns available.
                // Listeners are created anew on each bind because a recycled holder may have shown
                // another item.
                container.spinner.setAdapter(this.columnAdapter);
                container.spinner.setSelection(item.columnIndex, false);
                container.spinner.setOnItemSelectedListener(new ColumnSelectionListener(this, item, container));
            } else {
                container.spinner.setEnabled(false);
            }
            container.changeButton.setOnClickListener(new ValueClickListener(this, item, container));
            container.valueView.setText(item.constantValue == null ? "" : item.constantValue);
        }
        return labelViewRoot;
    }

    /**
     * Gets, for each entry without a constant value, the name of its
     * selected data column; entries with a constant value stay null.
     *
     * @return the column names, or null if there are no data columns or entries.
     */
    public String[] getColumnNames() {
        if (this.columnAdapter == null || getCount() == 0) { // no data columns.
            return null;
        } else {
            final String[] columns = new String[getCount()];
            for (int ii = 0; ii < columns.length; ii++) {
                final LabelDataColumnLink item = getItem(ii);
                if (item.constantValue == null && item.columnIndex >= 0
                        && item.columnIndex < this.columnAdapter.getCount()) {
                    // columnIndex is used directly as a position in the field list. Rows with a
                    // constant or without a valid column stay null.
                    columns[ii] = this.columnAdapter.getItem(item.columnIndex);
                }
            }
            return columns;
        }
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChanged(boolean valid);
    }

    // types
    class ViewHolder {
        Button changeButton;
        TextView nameView;
        TextView valueView;
        Spinner spinner;

        private ViewHolder() {
        }
    }

    // fields.
    private final ArrayAdapter<String> columnAdapter;
    private OnChangeListener listener;
    private final LabelTemplate labelFields;
}
