/*
 * Lists audio files by path, showing each file's name and formatted size in a fixed-size tile.
 * Binding derives both values from the path string alone: the name from the text after the last
 * "/" and the size from File.length(). Tile dimensions come from screenWidth, computed once in the
 * constructor from the display width.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyWorkAudiosAdapter extends RecyclerView.Adapter<MyWorkAudiosAdapter.ItemViewHolder> {


    ArrayList<String> array_string_mywork = new ArrayList<>();
    Context context;
    int screenWidth;

    public MyWorkAudiosAdapter(Context context, ArrayList<String> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;

        // For example, a 720 px wide screen gives 720 / 2.8 = 257.14, truncated to 257.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8);


    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rv_audio_item_mywrk, viewGroup, false);

        return new ItemViewHolder(view);
    }

    /**
     * set data to item views
     *
     * @param ItemViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder ItemViewHolder, final int position) {

        String str_path = array_string_mywork.get(position);
        // With no "/" in the path, lastIndexOf returns -1 and the whole string is shown as the
        // name.
        String fileName = str_path.substring(str_path.lastIndexOf("/") + 1);

        ItemViewHolder.txt_img_name.setText(fileName);

        File file = new File(array_string_mywork.get(position));

        // File.length() is 0 for a missing file or on an I/O error, which displays as "0.00 Kb".
        long length = file.length();

        ItemViewHolder.txt_img_size.setText(getStringSizeLengthFile(length));


    }

    /**
     * Picks the unit whose next threshold the size stays below, dividing by 1024, 1024² or 1024³.
     * For example, 3,221,225,472 bytes give "3.00 Gb", and 1024⁴ bytes or more give an empty
     * string.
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
     * class to define individual item views
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView txt_img_name, txt_img_size;
        ImageView img_mywork_image;
        RelativeLayout rltv_main;
        CardView card_image;

        /**
         * Sizes the tile and card from the adapter's screenWidth. With 257, the tile is 207 wide
         * and 377 tall and the card is 187 square.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
            card_image = itemView.findViewById(R.id.card_image);
            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);

            ViewGroup.LayoutParams params = rltv_main.getLayoutParams();
            params.height = screenWidth + 120;
            params.width = screenWidth - 50;

            ViewGroup.LayoutParams r_params = card_image.getLayoutParams();
            r_params.height = screenWidth - 70;
            r_params.width = screenWidth - 70;


        }
    }
}
