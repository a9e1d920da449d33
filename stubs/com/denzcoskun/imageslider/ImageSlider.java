/*
 * Unlike the library's slider, it has no auto-cycling and no indicator dots, and the attributes
 * from XML reach only FrameLayout.
 */
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.denzcoskun.imageslider slider library: a ViewPager2 of pages, each an ImageView that Glide
 * loads from the slide's URL with the slide's title below; a tap on a page calls onItemSelected(position).
 */
public class ImageSlider extends FrameLayout {
    private final ViewPager2 pager;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new Pages();
    private List<SlideModel> slides = new ArrayList<>();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private ItemClickListener listener;

    public ImageSlider(Context context) {
        this(context, null);
    }

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageList(List<SlideModel> imageList, ScaleTypes scaleType) {
        slides = imageList;
        this.scaleType = scaleType == ScaleTypes.FIT ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.valueOf(scaleType.name());
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private class Pages extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.addView(new ImageView(parent.getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView title = new TextView(parent.getContext());
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x80000000);
            title.setGravity(Gravity.CENTER);
            page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(page) {
            };
            page.setOnClickListener(v -> {
                if (listener != null && holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(holder.getBindingAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FrameLayout page = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) page.getChildAt(0);
            TextView title = (TextView) page.getChildAt(1);
            SlideModel slide = slides.get(position);
            image.setScaleType(scaleType);
            Glide.with(image).load(slide.getImageUrl()).into(image);
            title.setText(slide.getTitle());
            title.setVisibility(slide.getTitle() == null || slide.getTitle().isEmpty() ? GONE : VISIBLE);
        }

        @Override
        public int getItemCount() {
            return slides.size();
        }
    }
}
