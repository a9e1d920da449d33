/*
 * Shows one zoomable image, loaded with Glide from the static imageUrl when the screen is created.
 * The back link finishes the activity.
 */
package pub.dat.android.ui.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import pub.dat.android.R;

public class ImageViewerActivity extends AppCompatActivity {
    /**
     * Set by the caller before this activity starts.
     */
    public static String imageUrl ="";
private void loadImage(){
    this.getSupportActionBar().hide();
    findViewById(R.id.link_back_image_slider).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    });
    PhotoView photoView = findViewById(R.id.photo_view);
    Glide.with(ImageViewerActivity.this).load(imageUrl).into(photoView);
}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        loadImage();
    }
}
