// Stand-in for the MaterialFilePicker library's picker screen (not served by any registry): a
// list of the folders and matching files under the root path; a folder opens, ".." goes back up
// (not above the root), and a file is returned as RESULT_OK with its path under
// "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String ARG_ROOT_PATH = "arg_root_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    public static final String ARG_HIDDEN_FILES = "arg_hidden_files";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private File root;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rootPath = getIntent().getStringExtra(ARG_ROOT_PATH);
        root = new File(rootPath == null ? "/" : rootPath);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = entries.get(position);
            if (file.isDirectory()) {
                show(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
                finish();
            }
        });
        setContentView(list);
        show(root);
    }

    /** Lists a folder: ".." first unless it is the root, then folders and matching files by name. */
    private void show(File dir) {
        Pattern filter = (Pattern) getIntent().getSerializableExtra(ARG_FILTER);
        boolean filterDirectories = getIntent().getBooleanExtra(ARG_FILTER_DIRECTORIES, false);
        boolean hiddenFiles = getIntent().getBooleanExtra(ARG_HIDDEN_FILES, false);
        setTitle(dir.getPath());
        entries.clear();
        adapter.clear();
        if (!dir.equals(root) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : files) {
            boolean matches = filter == null || filter.matcher(file.getName()).matches();
            if ((hiddenFiles || !file.isHidden()) && (matches || (file.isDirectory() && !filterDirectories))) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}
