/*
 * Lets the user pick a data kind from three cards, going by their view ids: photo, video or file.
 * Each card finishes the activity with result code 11, 12 or 13, and the back link finishes it
 * with RESULT_CANCELED. No data intent is attached, so the caller tells the choice apart by the
 * code alone.
 */
package pub.dat.android.ui.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import pub.dat.android.R;

public class ChooseDataTypeActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_data_type);

        setupPlaceholder();
        setupClickListeners();
    }

    public final void setupPlaceholder() {
    }

    public final void setupClickListeners() {
        // The action bar is hidden here, alongside the listeners, as part of the screen setup.
        getSupportActionBar().hide();

        View photoCard = findViewById(R.id.card_choose_data_type_border_photo);
        photoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 11, 12 and 13 differ from both RESULT_CANCELED (0) and RESULT_OK (-1), so each
                // card's code is unambiguous.
                setResult(11);
                finish();
            }
        });

        View videoCard = findViewById(R.id.card_choose_data_type_border_video);
        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(12);
                finish();
            }
        });

        View fileCard = findViewById(R.id.card_choose_data_type_border_file);
        fileCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(13);
                finish();
            }
        });

        View backLink = findViewById(R.id.link_back_choose_data_type);
        backLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels without data so the caller can tell a back tap from any card.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
