/*
 * Shows ImageData entries as selectable grid cells, each with file name, size on disk, thumbnail
 * and a checkbox. Taps keep the app-wide selection list HomeActivity.imageDataArrayList2 in step.
 * onBindViewHolder sets the checkbox from the item's isSelect flag and attaches a click listener.
 * The listener either removes the item from that shared list or adds a new entry for it, flips the
 * flag and the checkbox, and then calls VideoScannerActivity.showSelectButton. The constructor
 * sets up the shared image loader with uncached options and a cell width taken from the screen,
 * which each holder uses to size its views.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.VideoScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideosAdapterOther extends RecyclerView.Adapter<VideosAdapterOther.ItemViewHolder> {

    Context context;
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    /**
     * Static, so one list is shared by every instance of this adapter; removeSelection empties it.
     */
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();
    boolean checked_All;
    int screenWidth;
    ImageLoader loader;
    DisplayImageOptions options;
    private SparseBooleanArray mSparseBooleanArray;

    public VideosAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;
        mSparseBooleanArray = new SparseBooleanArray();
        loader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration1 = new ImageLoaderConfiguration.Builder(context).build();


        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        loader.init(configuration1);

        // Screen width divided by 2.8 and cut to an int, e.g. 1080 px gives 385. Holders size
        // their cells from it, so it is set before any holder exists.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8); //grid view

    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_mywork_image, img_select;
        CheckBox mCheckBox;
        RelativeLayout rltv_main;
        TextView txt_img_name, txt_img_size;
        CardView card_image;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
            mCheckBox = itemView.findViewById(R.id.selectCheckBox);
            card_image = itemView.findViewById(R.id.card_image);
            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);

            // For screenWidth 385 the outer cell is 335 wide and 505 high, and the card is a 315
            // square.
            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            layoutParams.height = (screenWidth + 120);
            layoutParams.width = (screenWidth - 50);

            ViewGroup.LayoutParams layoutParams1 = card_image.getLayoutParams();
            layoutParams1.height = (screenWidth - 70);
            layoutParams1.width = (screenWidth - 70);
        }

    }


    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        String img_path = array_string_mywork.get(position).getPath();
        String file_name = img_path.substring(img_path.lastIndexOf("/") + 1);
        holder.txt_img_name.setText(file_name);

        File file = new File(array_string_mywork.get(position).getPath());
        String file_size = getStringSizeLengthFile(file.length());
        holder.txt_img_size.setText(file_size);

        // The checkbox is reset on every bind because holders are reused across positions. Without
        // this, a recycled cell would show the previous item's state.
        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());

        loader.displayImage("file:///" + array_string_mywork.get(position).getPath(), holder.img_mywork_image, options);


        holder.rltv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // First case: the item is marked selected. Every shared entry whose id equals this
                // item's getId() is taken out, and the item is unmarked.
                if (array_string_mywork.get(position).isSelect()){
                    int oldID = array_string_mywork.get(position).getId();
                    Log.e("old :",String.valueOf(oldID));

                    for(int i=0;i <HomeActivity.imageDataArrayList2.size();i++ ){
                        int Id = HomeActivity.imageDataArrayList2.get(i).getId();
                        if(Id == oldID){
                            Log.e("new :",String.valueOf(Id));
                            // remove(i--) steps back after a removal so the element that slides
                            // into slot i is checked too, e.g. ids [3, 3, 7] with oldID 3 end as
                            // [7].
                            HomeActivity.imageDataArrayList2.remove(i--);
                        }
                    }

                    holder.mCheckBox.setChecked(false);
                    array_string_mywork.get(position).setSelect(false);
                }
                else if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))){

                    int oldID = array_string_mywork.get(position).getId();
                    Log.e("old :",String.valueOf(oldID));

                    for(int i=0;i <HomeActivity.imageDataArrayList2.size();i++ ){

                        int Id = HomeActivity.imageDataArrayList2.get(i).getId();
                        if(Id == oldID){
                            Log.e("new :",String.valueOf(Id));

                            HomeActivity.imageDataArrayList2.remove(i--);
                        }
                    }


                    holder.mCheckBox.setChecked(false);
                    array_string_mywork.get(position).setSelect(false);
                }
                else {
                    // Third case: a new ImageData goes into the shared list with the adapter
                    // position as its id, this item's path and the flag set. The adapter's own
                    // item is marked too.
                    ImageData imageData = new ImageData();
                    imageData.setId(position);
                    imageData.setPath(array_string_mywork.get(position).getPath());
                    imageData.setSelect(true);
                    array_string_mywork.get(position).setSelect(true);
                    HomeActivity.imageDataArrayList2.add(imageData);
                    holder.mCheckBox.setChecked(true);
                }
                // Called after every tap, whichever of the three branches ran.
                VideoScannerActivity.showSelectButton();
            }
        });


    }


    /**
     * Gives a two-decimal size in Kb, Mb or Gb, chosen by steps of 1024, e.g. 1536 bytes gives
     * 1.50 Kb and 3221225472 gives 3.00 Gb. 1024 Gb or more returns an empty string.
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        return "";
    }

    /**
     * Empties the shared static selection list and redraws every row; onBindViewHolder then
     * re-reads each item's isSelect flag.
     */
    public void removeSelection() {
        checked_All = false;
        array_string_mywork_selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows; each checkbox is then set from its item's isSelect flag in
     * onBindViewHolder.
     */
    public void select_All() {
        checked_All = true;
        notifyDataSetChanged();
    }


}
