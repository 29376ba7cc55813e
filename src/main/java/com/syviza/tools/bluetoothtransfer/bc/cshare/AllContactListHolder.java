/*
 * Caches the icon, the two text views and the clickable LinearLayout of a contact row. They are
 * found once when the row is created, so binding can set them directly. Any lookup exception is
 * swallowed, and the affected fields stay null.
 */
package com.syviza.tools.bluetoothtransfer.bc.cshare;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.R;

public class AllContactListHolder extends RecyclerView.ViewHolder {

    public ImageView img_icon;
    public TextView text1, text2;
    public LinearLayout lay_main_row;

    public AllContactListHolder(@NonNull View itemView) {
        super(itemView);

        try {
            img_icon = itemView.findViewById(R.id.img_icon);

            text1 = itemView.findViewById(R.id.text1);
            text2 = itemView.findViewById(R.id.text2);

            lay_main_row = itemView.findViewById(R.id.lay_main_row);
        } catch (Exception e) {

            e.toString();
        }
    }
}
