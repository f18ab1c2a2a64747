// Stand-in for the multiple-images-selector library's picker: lists the images in the Pictures folder and returns the ticked paths.
package com.zfdang.multiple_images_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads the extras selector_max_image_number and selector_min_image_size (bytes). OK returns the
 * absolute paths of the ticked files in selector_results with RESULT_OK; back, or OK with nothing
 * ticked, returns RESULT_CANCELED. The list is android.R.id.list, the OK button
 * android.R.id.button1.
 */
public class ImagesSelectorActivity extends Activity {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private int maxImageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub reads only the maximum number and minimum size extras, and ignores the
        // library's other settings, such as whether to show the camera.
        maxImageNumber = getIntent().getIntExtra("selector_max_image_number", 9);
        int minImageSize = getIntent().getIntExtra("selector_min_image_size", 0);

        List<String> names = new ArrayList<>();
        // This stub lists only the files directly in the public Pictures folder, picked by file
        // extension, while the library's picker queries the device's media store across folders.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
                if (file.isFile() && file.length() >= minImageSize && IMAGE_EXTENSIONS.contains(extension)) {
                    paths.add(file.getAbsolutePath());
                    names.add(name);
                }
            }
        }

        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > maxImageNumber) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(ImagesSelectorActivity.this, "最多选择" + maxImageNumber + "张图片",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button okButton = new Button(this);
        okButton.setId(android.R.id.button1);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void finishWithSelection() {
        ArrayList<String> results = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                results.add(paths.get(i));
            }
        }
        if (!results.isEmpty()) {
            Intent data = new Intent();
            data.putStringArrayListExtra("selector_results", results);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
