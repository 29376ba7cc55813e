/*
 * Shows document files as grid cards with a name, a size, a type icon picked from the file name
 * and a checkbox. A tap toggles the file in or out of the shared selection list
 * HomeActivity.imageDataArrayList2. The constructor derives a base card size from the screen
 * width, and the view holder applies that size. onBindViewHolder fills each card and attaches the
 * listener. Each ImageData's select flag drives the checkbox and the listener keeps it in step
 * with the shared list, then calls DocumentScannerActivity.showSelectButton.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.DocumentScannerActivity;
import com.syviza.tools.bluetoothtransfer.bc.HomeActivity;
import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.classes.ImageData;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DocumentAdapterOther extends RecyclerView.Adapter<DocumentAdapterOther.ItemViewHolder> {


    Context context;
    ArrayList<ImageData> array_string_mywork = new ArrayList<>();
    int screenWidth;
    boolean checked_All;
    /**
     * Static, so one list is shared by every instance; removeSelection clears it, while taps
     * change HomeActivity.imageDataArrayList2 instead.
     */
    public static ArrayList<ImageData> array_string_mywork_selected = new ArrayList<>();


    public DocumentAdapterOther(Context context, ArrayList<ImageData> array_string_mywork) {

        this.context = context;
        this.array_string_mywork = array_string_mywork;

        // Base card size in pixels: a 1080-pixel-wide screen gives 1080 / 2.8 = 385.7, truncated
        // to 385.
        screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / 2.8);

    }


    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_audio_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        String data_path = array_string_mywork.get(position).getPath();
        // Keeps the text after the last slash; a path with no slash is kept whole, because
        // lastIndexOf gives -1.
        String img_name = data_path.substring(data_path.lastIndexOf("/") + 1);
        holder.txt_img_name.setText(img_name);
        File file = new File(array_string_mywork.get(position).getPath());
        // A missing file has length 0 and is shown as 0.00 Kb.
        holder.txt_img_size.setText(getStringSizeLengthFile(file.length()));

        // Tests substrings in this order and stops at the first hit. So a.docx, a.pptx and a.xlsx
        // match the shorter .doc, .ppt and .xls tests, and notes.txt.pdf gets the text icon
        // because .txt is tested before .pdf. A name that matches none gets the generic documents
        // icon.
        if (img_name.contains(".doc")) {
            holder.img_mywork_image.setImageResource(R.drawable.doc);
        } else if (img_name.contains(".docx")) {
            holder.img_mywork_image.setImageResource(R.drawable.doc);
        } else if (img_name.contains(".ppt")) {
            holder.img_mywork_image.setImageResource(R.drawable.ppt);
        } else if (img_name.contains(".txt")) {
            holder.img_mywork_image.setImageResource(R.drawable.txt);
        } else if (img_name.contains(".xls")) {
            holder.img_mywork_image.setImageResource(R.drawable.excel);
        }  else if (img_name.contains(".xlsx")) {
            holder.img_mywork_image.setImageResource(R.drawable.excel);
        } else if (img_name.contains(".vcf")) {
            holder.img_mywork_image.setImageResource(R.drawable.fic_vcf);
        } else if (img_name.contains(".pdf")) {
            holder.img_mywork_image.setImageResource(R.drawable.pdf);
        } else if (img_name.contains(".zip")) {
            holder.img_mywork_image.setImageResource(R.drawable.zip);
        } else if (img_name.contains(".xml")) {
            holder.img_mywork_image.setImageResource(R.drawable.xml);
        } else {
            holder.img_mywork_image.setImageResource(R.drawable.documents);
        }

        // The checkbox is reset from the model flag on every bind, so a recycled view does not
        // keep another row's tick.
        holder.mCheckBox.setChecked(array_string_mywork.get(position).isSelect());

        holder.rltv_main.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A flagged row is deselected: its entries leave the shared list and the
                        // flag and checkbox are cleared.
                        if (array_string_mywork.get(position).isSelect()) {
                            int old_id = array_string_mywork.get(position).getId();
                            Log.e("old :", "" + old_id);
                            // j-- after each removal makes the loop check again the index the next
                            // entry slides into, so every entry with that id is removed; ids [7,
                            // 7, 2] with old_id 7 leave [2].
                            for (int j = 0; j < HomeActivity.imageDataArrayList2.size(); j++) {
                                int new_id = HomeActivity.imageDataArrayList2.get(j).getId();
                                if (new_id == old_id) {
                                    Log.e("new :", "" + new_id);
                                    HomeActivity.imageDataArrayList2.remove(j--);
                                }
                            }
                            holder.mCheckBox.setChecked(false);
                            array_string_mywork.get(position).setSelect(false);
                        } else {
                            // An unflagged row that the shared list still contains, by
                            // ImageData.equals, is treated as a deselect, so the list never gets a
                            // second copy.
                            if (HomeActivity.imageDataArrayList2.contains(array_string_mywork.get(position))) {
                                int old_id = array_string_mywork.get(position).getId();
                                Log.e("old :", "" + old_id);
                                for (int j = 0; j < HomeActivity.imageDataArrayList2.size(); j++) {
                                    int new_id = HomeActivity.imageDataArrayList2.get(j).getId();
                                    if (new_id == old_id) {
                                        Log.e("new :", "" + new_id);
                                        HomeActivity.imageDataArrayList2.remove(j--);
                                    }
                                }
                                holder.mCheckBox.setChecked(false);
                                array_string_mywork.get(position).setSelect(false);
                            } else {
                                // Adds a new object, not the row's own, with the row position as
                                // its id. Removal compares stored ids with the row item's getId(),
                                // so both must hold the same value for a later tap to find this
                                // copy.
                                ImageData temp = new ImageData();
                                temp.setId(position);
                                temp.setPath(array_string_mywork.get(position).getPath());
                                temp.setSelect(true);
                                array_string_mywork.get(position).setSelect(true);
                                HomeActivity.imageDataArrayList2.add(temp);
                                holder.mCheckBox.setChecked(true);
                            }

                        }

                        // Called after every tap, whichever branch ran.
                        DocumentScannerActivity.showSelectButton();
                    }
                }
        );
    }


    /**
     * Formats bytes to two decimals in 1024-based units. For example, 1536 gives 1.50 Kb and
     * 5242880 gives 5.00 Mb. Sizes under 1 KB still use Kb (500 gives 0.49 Kb), and 1024 Gb or
     * more returns an empty string.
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


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rltv_main;
        ImageView img_mywork_image;
        CheckBox mCheckBox;
        CardView card_image;
        TextView txt_img_name, txt_img_size;

        public ItemViewHolder(View v) {

            super(v);

            rltv_main = v.findViewById(R.id.rltv_main);
            img_mywork_image = v.findViewById(R.id.galleryImageView);
            mCheckBox = v.findViewById(R.id.selectCheckBox);
            card_image = v.findViewById(R.id.card_image);
            txt_img_name = v.findViewById(R.id.txt_img_name);
            txt_img_size = v.findViewById(R.id.txt_img_size);

            ViewGroup.LayoutParams layoutParams = rltv_main.getLayoutParams();
            // With a base of 385 the row becomes 335 px wide and 505 px tall, and the card a 315
            // px square.
            layoutParams.height = screenWidth + 120;
            layoutParams.width = screenWidth - 50;

            ViewGroup.LayoutParams layoutParams_image = card_image.getLayoutParams();
            layoutParams_image.height = screenWidth - 70;
            layoutParams_image.width = screenWidth - 70;
        }
    }


    /**
     * Clears the select-all flag and the static selected list, then rebinds every row. Checkboxes
     * are redrawn from each item's select flag, and HomeActivity.imageDataArrayList2 is left as it
     * is.
     */
    public void removeSelection() {
        checked_All = false;
        array_string_mywork_selected.clear();
        notifyDataSetChanged();

    }

    /**
     * Sets the select-all flag and forces every row to rebind.
     */
    public void select_All() {
        checked_All = true;
        notifyDataSetChanged();
    }

}
