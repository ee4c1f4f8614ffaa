/*
 * Lets the user walk the folder tree and pick a file with one of the requested extensions.
 * onCreate reads the extensions and the start path from the launching intent, then calls show.
 * show refills the entries list and a list of display names in the same order, so a clicked row
 * maps to its File. A click on a folder shows that folder in place. A click on a file ends the
 * activity with the file's absolute path as the result.
 */
package com.altavan.common.android.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altavan.common.d.ExtensionFilter;
import com.altavan.common.d.FileComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a file. The intent gives the extensions to list ("fileSuffix") and where to
 * start ("filePath", else the external storage); the picked file is returned as "filePath".
 */
@SuppressWarnings("deprecation")
public class FileBrowser extends ListActivity
{
    /**
     * Holds the File for each row in the same order as the adapter's names, so a clicked position
     * maps straight back to its File.
     */
    private final List<File> entries = new ArrayList<File>();
    private String[] suffixes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        suffixes = getIntent().getStringArrayExtra("fileSuffix");
        String path = getIntent().getStringExtra("filePath");
        File start = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        // A start path that names a file opens its parent folder, so the listing starts beside
        // that file.
        if (!start.isDirectory())
        {
            start = start.getParentFile();
        }
        show(start);
    }

    /**
     * Lists "..", the folders, then the files with one of the extensions, each sorted by name.
     */
    private void show(File folder)
    {
        entries.clear();
        List<String> names = new ArrayList<String>();
        // The root has no parent, so it gets no ".." row.
        if (folder.getParentFile() != null)
        {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] folders = folder.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return file.isDirectory();
            }
        });
        // ExtensionFilter rejects directories, so no folder is listed twice.
        File[] files = folder.listFiles(new ExtensionFilter(suffixes, true));
        for (File[] list : new File[][] { folders, files })
        {
            // listFiles returns null when the folder can't be read, and that list is then skipped.
            if (list != null)
            {
                Arrays.sort(list, new FileComparator());
                for (File file : list)
                {
                    entries.add(file);
                    // The trailing slash tells folders from files in the list.
                    names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
                }
            }
        }
        setTitle(folder.getPath());
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        File file = entries.get(position);
        if (file.isDirectory())
        {
            show(file);
        }
        else
        {
            setResult(RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath()));
            finish();
        }
    }
}
