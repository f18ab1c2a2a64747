/*
 * Viewer for a single image. The caller passes the image source, an optional serializable payload
 * and a deletable flag as extras, and the image is loaded through the shared ImageLoader. When
 * deletable, a delete menu item is shown; choosing it ends the screen with RESULT_OK and the same
 * payload sent back, so the caller can tell which item to remove.
 */
package com.eldatra.zgc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

public class ImageActivity extends BaseContentActivity {

    private ImageView imageView;
    private String imageSrc;
    private Serializable data;
    private boolean deletable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the fields are in place when the superclass's
        // onCreate runs.
        Intent it = this.getIntent();
        this.imageSrc = it.getStringExtra("imageSrc");
        this.data = it.getSerializableExtra("data");
        this.deletable = it.getBooleanExtra("deletable", false);
        this.setContentView(R.layout.activity_image);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        this.imageView = (ImageView) this.findViewById(R.id.image);
    }

    @Override
    public void initDatas() {
        ImageLoader.getInstance().displayImage(imageSrc, imageView);
    }

    @Override
    public void initEvents() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The flag defaults to false, in which case no menu is inflated and the delete item never
        // appears.
        if (deletable) {
            this.getMenuInflater().inflate(R.menu.activity_image, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.action_delete) {
            delete();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void delete() {
        Intent it = new Intent();
        it.putExtra("data", data);
        setResult(RESULT_OK, it);
        finish();
    }
}
