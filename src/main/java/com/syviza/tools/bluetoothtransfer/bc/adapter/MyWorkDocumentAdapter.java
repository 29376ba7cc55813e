/*
 * Lists document files by path, showing each name, a type icon and the formatted size in a
 * fixed-size tile. The icon is chosen from substrings of the file name, and the size from
 * File.length() on the same path. It inflates the same row layout as the audio list, with tile
 * sizes computed from screenWidth set in the constructor.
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

public class MyWorkDocumentAdapter extends RecyclerView.Adapter<MyWorkDocumentAdapter.ItemViewHolder> {


    ArrayList<String> array_string_mywork = new ArrayList<>();
    Context context;
    int screenWidth;

    public MyWorkDocumentAdapter(Context context, ArrayList<String> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;

        // The divisor 2.8 sets the base tile unit, so a 1440 px screen gives 514 after truncation.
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
        // The display name is everything after the last "/". The icon checks below run on this
        // name only, so folder names in the path never affect the icon.
        String fileName = str_path.substring(str_path.lastIndexOf("/") + 1);

        ItemViewHolder.txt_img_name.setText(fileName);

        // longer extensions are checked first so ".docx" and ".xlsx" are not caught by ".doc" and ".xls"
        if (fileName.contains(".docx")){
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_docx);
        }
        else if (fileName.contains(".doc")){
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_doc);
        }
        else if (fileName.contains(".ppt")){
            // Because contains matches anywhere in the name, ".ppt" also catches ".pptx" names, so
            // "slides.pptx" gets fic_ppt.
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_ppt);
        }
        else if (fileName.contains(".txt")){
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_txt);
        }
        else if (fileName.contains(".xlsx")){
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_xlsx);
        }
        else if (fileName.contains(".xls")){
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_xls);
        }
        else if (fileName.contains(".vcf")){
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_vcf);
        }
        else {
            // Any name matching none of the substrings above gets fic_dll. Because contains is
            // case-sensitive, this includes upper-case extensions such as "Report.DOCX".
            ItemViewHolder.img_mywork_image.setImageResource(R.drawable.fic_dll);
        }

        File file = new File(array_string_mywork.get(position));

        long length = file.length();

        ItemViewHolder.txt_img_size.setText(getStringSizeLengthFile(length));


    }

    /**
     * For example, 2,048 bytes give "2.00 Kb" and 1,048,576 bytes give "1.00 Mb". At 1024⁴ bytes
     * or more no branch matches and an empty string is returned.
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
         * Tile and card sizes come from screenWidth. With 385, the tile is 335 wide and 505 tall
         * and the card is 315 square.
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
