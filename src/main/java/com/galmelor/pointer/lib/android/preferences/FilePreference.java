/*
 * Dialog preference for choosing a directory. onSetInitialValue fixes the starting directory, and
 * showDialog opens the dialog and calls navigateTo. navigateTo lists the subdirectories and
 * rewires the up and enter buttons with listener objects that call back through package-visible
 * fields. On confirm, the checked item, or else the shown directory, is saved under the preference
 * key and set as the summary.
 */
package com.galmelor.pointer.lib.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Environment;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.pointer.edu.R;
import com.galmelor.pointer.lib.ui.adapters.FileDialogAdapter;

import java.io.File;

public class FilePreference extends DialogPreference {

    /**
     * Directory shown in the dialog. It starts at the persisted path, the declared default or the
     * external storage root.
     */
    File currentDirectory;
    private boolean selected = false;
    /**
     * Package-visible, together with enterButton and currentDirectory, because the listener
     * classes read them.
     */
    ListView fileList;
    private Button upButton;
    Button enterButton;
    private TextView pathView;

    public FilePreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setDialogLayoutResource(R.layout.file_preference_dialog);
    }

    @Override
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        // navigateTo uses these views, so they must be bound first; showDialog calls
        // super.showDialog before navigateTo for that reason.
        fileList = view.findViewById(R.id.listViewFilePreference);
        upButton = view.findViewById(R.id.buttonFilePreferenceUp);
        enterButton = view.findViewById(R.id.buttonFilePreferenceEnter);
        pathView = view.findViewById(R.id.textViewFilePreferencePath);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        if(positiveResult) {
            final File target;
            // -1 means no item is checked, so the directory currently shown is saved instead.
            if(- 1 != fileList.getCheckedItemPosition()) {
                target = (File) fileList.getAdapter().getItem(fileList.getCheckedItemPosition());
            } else {
                target = currentDirectory;
            }
            if(null != target) {
                final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putString(getKey(), target.getAbsolutePath());
                editor.commit();

                setSummary(target.getAbsolutePath());
            }
        }

        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // Fallback start used when nothing is persisted and no default is declared.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(restoreValue) {
            // When restoring, a persisted string wins; the declared default, or else the storage
            // root, is used only if nothing was persisted.
            if(null == defaultValue) {
                path = getPersistedString(path);
            }else {
                path = getPersistedString(defaultValue.toString());
            }
        } else if(null != defaultValue) {
            // On a first run with a declared default, that default is persisted at once.
            path = defaultValue.toString();
            persistString(path);
        }

        Log.d(getKey(), path);
        currentDirectory = new File(path);
    }

    @Override
    protected void showDialog(final Bundle state) {
        super.showDialog(state);
        // Cancelling does not return early, so navigateTo below still runs on the bound views.
        if ( ! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            getDialog().cancel();
        }
        navigateTo(currentDirectory);
    }

    public void navigateTo(final File directory) {
        // A null target, such as a missing parent, or a non-directory leaves the dialog unchanged
        // and shows a toast.
        if (null == directory || ! directory.isDirectory()) {
            Toast.makeText(
                    getContext(),
                    R.string.could_not_set_path,
                    Toast.LENGTH_LONG
            ).show();
            return;
        }
        final File[] files = directory.listFiles(new DirectoryFilter(this));
        // listFiles returns null when the directory cannot be read, so this case also keeps the
        // previous listing.
        if (null == files) {
            Toast.makeText(
                    getContext(),
                    R.string.could_not_set_path,
                    Toast.LENGTH_LONG
            ).show();
            return;
        }

        // State changes only after both checks pass, so a failed move keeps the previous directory
        // and list.
        currentDirectory = directory;
        pathView.setText(currentDirectory.getAbsolutePath());

        // getParentFile is null at a filesystem root, which disables the up button there.
        upButton.setEnabled(null != currentDirectory.getParentFile());
        upButton.setOnClickListener(new ParentDirectoryClickListener(this));
        // A fresh listing has no selection yet, so enter stays disabled until a directory is
        // clicked.
        enterButton.setEnabled(false);
        enterButton.setOnClickListener(new EnterDirectoryClickListener(this));

        final FileDialogAdapter adapter = new FileDialogAdapter(getContext(), files);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new FileItemClickListener(this));
    }

    public FilePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.file_preference_dialog);
    }
}
