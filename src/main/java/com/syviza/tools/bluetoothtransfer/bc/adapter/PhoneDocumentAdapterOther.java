/*
 * Lists document files in a RecyclerView and lets the user pick them one tap at a time. Each bind
 * takes the file name from the path, reads the size from disk, picks an icon by extension and
 * restores the checkbox from the item's select flag. Taps keep that flag in step with the static
 * HomeActivity.imageDataArrayList2. Selecting adds a copy of the item, and deselecting removes
 * every entry whose id matches. After each tap PhoneDocumentScannerActivity.showSelectButton runs
 * so the screen can react to the new selection.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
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
import com.syviza.tools.bluetoothtransfer.bc.PhoneDocumentScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for document files. Each row shows the file name, its size and an icon picked from the
 * name. A tap toggles the item in the shared HomeActivity.imageDataArrayList2 selection list.
 */
public class PhoneDocumentAdapterOther extends RecyclerView.Adapter<PhoneDocumentAdapterOther.ItemViewHolder> {

    /**
     * Rows come from this list. The constructor stores the caller's reference, so select flags set
     * here also change the caller's ImageData objects.
     */
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();
    boolean checked_All;
    private SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();
    int screenWidth = 0;
    Context context;

    public PhoneDocumentAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;

        // Base size for the row layout, in pixels. A 1080-pixel-wide screen gives (int)(1080 /
        // 2.8) = 385, which the ViewHolder turns into a 335 by 505 row.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = (int) (metrics.widthPixels/2.8);
    }

    /**
     * Formats a byte count with two decimals in binary units, dividing by 1024 per step. Sizes
     * under 1 KB still print in Kb, so 512 bytes becomes "0.50 Kb".
     */
    public static String getStringSizeLengthFile(long size) {

        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        // The long is promoted to float for the comparisons and the division. 1536 gives "1.50
        // Kb", and 3145728 (3 x 1024 x 1024) gives "3.00 Mb".
        if (size < sizeMb)
            return df.format(size / sizeKb) + " Kb";
        else if (size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if (size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        // Reached only for 1024^4 bytes or more, which leaves the size label blank.
        return "";
    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Keeps the text after the last slash, so "/storage/a/report.pdf" shows as "report.pdf". A
        // path with no slash makes lastIndexOf return -1, and the whole path is kept.
        final String imageName = array_string_mywork.get(position).getPath().substring(array_string_mywork.get(position).getPath().lastIndexOf("/") + 1);
        holder.txt_img_name.setText(imageName);

        File file = new File(array_string_mywork.get(position).getPath());
        // File.length() returns 0 for a file that does not exist, which prints as "0.00 Kb".
        holder.txt_img_size.setText(getStringSizeLengthFile(file.length()));

        // The tests use contains, not endsWith, and the first match wins, so "notes.txt.zip" gets
        // the txt icon. Names that match none of the tests fall back to the generic documents
        // icon.
        if (imageName.contains(".doc")) {
            holder.img_mywork_image.setImageResource(R.drawable.doc);
        } else if (imageName.contains(".docx")) {
            holder.img_mywork_image.setImageResource(R.drawable.doc);
        } else if (imageName.contains(".ppt")) {
            holder.img_mywork_image.setImageResource(R.drawable.ppt);
        } else if (imageName.contains(".txt")) {
            holder.img_mywork_image.setImageResource(R.drawable.txt);
        } else if (imageName.contains(".xls")) {
            holder.img_mywork_image.setImageResource(R.drawable.excel);
        } else if (imageName.contains(".xlsx")) {
            holder.img_mywork_image.setImageResource(R.drawable.excel);
        } else if (imageName.contains(".vcf")) {
            holder.img_mywork_image.setImageResource(R.drawable.fic_vcf);
        } else if (imageName.contains(".pdf")) {
            holder.img_mywork_image.setImageResource(R.drawable.pdf);
        } else if (imageName.contains(".zip")) {
            holder.img_mywork_image.setImageResource(R.drawable.zip);
        } else if (imageName.contains(".xml")) {
            holder.img_mywork_image.setImageResource(R.drawable.xml);
        } else {
            holder.img_mywork_image.setImageResource(R.drawable.documents);
        }

        // Holders are recycled, so the checkbox is reset from the item on every bind rather than
        // kept from the row it showed before.
        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());
        holder.rltv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A selected item is taken out of the shared list by id, and every matching entry
                // goes, not just the first.
                if (array_string_mywork.get(position).isSelect() == true) {

                    int old_id = array_string_mywork.get(position).getId();
                    Log.e("old :", "" + old_id);

                    for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                        int new_id = HomeActivity.imageDataArrayList2.get(i).getId();
                        if (new_id == old_id) {
                            Log.e("new :", "" + new_id);
                            // The post-decrement steps i back after the removal, so the element
                            // that shifts into slot i is still checked.
                            HomeActivity.imageDataArrayList2.remove(i--);
                        }
                    }
                    holder.mCheckBox.setChecked(false);
                    array_string_mywork.get(position).setSelect(false);
                } else {
                    // An unselected item can still be in the shared list. contains compares with
                    // ImageData.equals, and a hit is handled as a deselect through the same id
                    // loop.
                    if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))) {

                        int old_id = array_string_mywork.get(position).getId();
                        Log.e("old :", "" + old_id);

                        for (int i = 0; i < HomeActivity.imageDataArrayList2.size(); i++) {
                            int new_id = HomeActivity.imageDataArrayList2.get(i).getId();
                            if (new_id == old_id) {
                                Log.e("new :", "" + new_id);
                                HomeActivity.imageDataArrayList2.remove(i--);
                            }
                        }
                        holder.mCheckBox.setChecked(false);
                        array_string_mywork.get(position).setSelect(false);

                    } else {
                        // The shared list gets a new ImageData rather than the row's own object,
                        // with its id set to the adapter position; the fourth row adds id 3.
                        ImageData data = new ImageData();
                        data.setId(position);
                        data.setPath(array_string_mywork.get(position).getPath());
                        data.setSelect(true);

                        array_string_mywork.get(position).setSelect(true);

                        HomeActivity.imageDataArrayList2.add(data);
                        holder.mCheckBox.setChecked(true);
                    }
                }
                // Runs after every branch, so the activity sees the shared list as it now stands.
                PhoneDocumentScannerActivity.showSelectButton();
            }
        });
    }

    @Override
    public PhoneDocumentAdapterOther.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_audio_item, parent, false);
        return new PhoneDocumentAdapterOther.ItemViewHolder(v);
    }

    /**
     * Rebinds every row. The checkboxes are redrawn from each item's select flag.
     */
    public void removeSelection() {
        checked_All = false;
        mSparseBooleanArray = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void select_All() {
        checked_All = true;
        notifyDataSetChanged();
    }

    /**
     * Inner class, so it reads the adapter's screenWidth, which the adapter constructor has set
     * before any holder is built.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView img_mywork_image;
        CheckBox mCheckBox;
        CardView card_image;
        TextView txt_img_name, txt_img_size;
        RelativeLayout rltv_main;

        public ItemViewHolder(View itemView) {
            super(itemView);

            rltv_main = itemView.findViewById(R.id.rltv_main);
            img_mywork_image = itemView.findViewById(R.id.galleryImageView);
            mCheckBox = itemView.findViewById(R.id.selectCheckBox);
            card_image = itemView.findViewById(R.id.card_image);
            txt_img_name = itemView.findViewById(R.id.txt_img_name);
            txt_img_size = itemView.findViewById(R.id.txt_img_size);

            // Sizes are set in pixels before the view is attached. With screenWidth 385 the row is
            // 335 wide and 505 tall, and the card is a 315-pixel square.
            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            layoutParams.height = screenWidth + 120;
            layoutParams.width = screenWidth - 50;


            ViewGroup.LayoutParams layoutParams_image = card_image.getLayoutParams();
            layoutParams_image.height = screenWidth - 70;
            layoutParams_image.width = screenWidth - 70;
        }
    }
}
