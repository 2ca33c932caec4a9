/*
 * Stand-in for the file chooser library com.obsez.android.lib.filechooser, which is not served:
 * a small working chooser with only the members the app calls. It lists a folder (an entry to go
 * up, the folders to enter, the files that pass the filter) and hands the chosen file to the
 * listener.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private static final String UP = "..";

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private String[] suffixes = new String[0];
    private String title;
    private String cancel;
    private File folder;
    private Result result;
    private DialogInterface.OnCancelListener onCancelListener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final ArrayList<File> entries = new ArrayList<File>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        return withFilter(dirOnly, allowHidden, new String[0]);
    }

    /** With no suffix given, every file passes. */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = suffixes;
        return this;
    }

    /**
     * The ok text is ignored in this stub, which adds no OK button; the library uses it as that
     * button's label.
     */
    public ChooserDialog withStringResources(String title, String ok, String cancel) {
        this.title = title;
        this.cancel = cancel;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        File file = new File(startFile);
        folder = file.isDirectory() ? file : file.getParentFile();
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    folder = entry;
                    refresh();
                } else {
                    dialog.dismiss();
                    if (result != null) result.onChoosePath(entry.getAbsolutePath(), entry);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(list)
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .setOnCancelListener(onCancelListener)
                .create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private void refresh() {
        entries.clear();
        adapter.clear();
        File parent = folder == null ? null : folder.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add(UP);
        }
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() && accepted(file)) {
                    entries.add(file);
                    adapter.add(file.getName() + "/");
                }
            }
            for (File file : files) {
                if (file.isFile() && !dirOnly && accepted(file) && matchesSuffix(file)) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }

    private boolean accepted(File file) {
        return allowHidden || !file.getName().startsWith(".");
    }

    private boolean matchesSuffix(File file) {
        if (suffixes == null || suffixes.length == 0) return true;
        String name = file.getName().toLowerCase(Locale.getDefault());
        for (String suffix : suffixes) {
            if (name.endsWith("." + suffix.toLowerCase(Locale.getDefault()))) return true;
        }
        return false;
    }
}
