/*
 * current is the single piece of state. show() sets it, shows its path and lists its subfolders
 * into the adapter, and the list taps, the up button and the choose button all work from it. The
 * first folder shown is the saved store path if that is a directory, otherwise the external
 * storage root. Choosing writes current's absolute path through ImageFileSaver and closes the
 * screen.
 */
package com.brinedor.starcamera.camera;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.palette.nara.R;
import com.brinedor.starcamera.main.FullscreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.ImageFileSaver;

/**
 * Folder chooser of StorePathActivity: lists the folders under the current one, goes in and up,
 * and makes the current folder the store path.
 */
public class FileSystemActivity extends FullscreenActivity {

    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_system);
        pathView = (TextView) findViewById(R.id.folder_path);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.folder_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name is resolved against current, which show() has just listed, so it
                // names one of its subfolders.
                show(new File(current, adapter.getItem(position)));
            }
        });
        findViewById(R.id.folder_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the filesystem root getParentFile() is null, and the button does nothing.
                if (current.getParentFile() != null) {
                    show(current.getParentFile());
                }
            }
        });
        findViewById(R.id.folder_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFileSaver.setStorePath(current.getAbsolutePath());
                finish();
            }
        });
        File storeDir = new File(ImageFileSaver.getStorePath());
        show(storeDir.isDirectory() ? storeDir : Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when dir cannot be read. The list is then empty, but current
        // still moves there and its path is shown.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    names.add(f.getName());
                }
            }
        }
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(names);
        adapter.clear();
        adapter.addAll(names);
    }
}
