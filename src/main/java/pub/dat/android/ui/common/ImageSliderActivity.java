/*
 * Shows a full-screen slider over the static imageList and opens the tapped image in
 * ImageViewerActivity. The list is read once, when the screen is created, so it must be filled
 * beforehand. Its items are cast to SlideModel when tapped.
 */
package pub.dat.android.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;

import pub.dat.android.R;

public class ImageSliderActivity extends AppCompatActivity {

    public ImageSlider imageSlider;
    /**
     * Shared by every instance; callers fill it before starting this activity.
     */
    public static ArrayList  imageList = new ArrayList();
    private void initViews(){
        this.getSupportActionBar().hide();
        imageSlider = findViewById(R.id.image_slider);
        imageSlider.setImageList(imageList, ScaleTypes.CENTER_INSIDE);
        findViewById(R.id.link_back_image_slider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageSlider.setItemClickListener(new ItemClickListener() {
            @Override
            public void doubleClick(int i) {
            }

            @Override
            public void onItemSelected(int i) {
                // The tapped slide's URL goes into ImageViewerActivity through its static field.
                openViewer( ((SlideModel) imageList.get(i)).getImageUrl());
            }
        });
    }
    private void openViewer(String url){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static URL is set before startActivity, so the viewer reads it when it is
                // created.
                ImageViewerActivity.imageUrl = url;
                Intent intent = new Intent();
                intent.setClass(ImageSliderActivity.this, ImageViewerActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        initViews();

    }
}
