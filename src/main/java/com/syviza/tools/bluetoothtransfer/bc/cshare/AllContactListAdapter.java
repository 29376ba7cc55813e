/*
 * Binds Contact objects to rows showing the name, the first phone number and the photo, and shares
 * a tapped contact over Bluetooth. A tap opens a confirmation dialog. On confirm, the contact is
 * written as a vCard 3.0 file in the app's external files directory, exposed through a
 * FileProvider URI, granted to the Bluetooth package and sent with ACTION_SEND. The list passed to
 * the constructor is held, not copied, so edit also changes the caller's list.
 */
package com.syviza.tools.bluetoothtransfer.bc.cshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syviza.tools.bluetoothtransfer.bc.AppConstants;
import com.syviza.tools.bluetoothtransfer.bc.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class AllContactListAdapter extends RecyclerView.Adapter<AllContactListHolder> {

    private List<Contact> itemList;
    Context mContext;

    public AllContactListAdapter(Context context, List<Contact> itemList) {

        this.itemList = itemList;
        this.mContext = context;
    }

    /**
     * Replaces the displayed contents in place and redraws every row. newList is emptied
     * afterwards, so a caller must pass a list it no longer needs. It must not pass the adapter's
     * own list, because clearing itemList first would leave nothing to copy.
     */
    public void edit(List<Contact> newList) {

        itemList.clear();
        itemList.addAll(newList);
        notifyDataSetChanged();
        newList.clear();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int i) {
        // An item's id is its position, so ids change whenever the list is filtered.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a row's holder for that
        // same position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull AllContactListHolder holder, final int position) {

        try {
            Contact cn = itemList.get(position);

            holder.text1.setText(cn.name);

            // text2 and img_icon are cleared first, so a contact without a number or a photo
            // does not show the ones this row held for another contact.
            holder.text2.setText("");
            holder.img_icon.setImageResource(R.drawable.fic_vcf);
            // Only the first stored number is shown; a null first entry leaves text2 empty.
            if (cn.numbers.size() > 0) {

                if (cn.numbers.get(0) != null) {

                    holder.text2.setText(cn.numbers.get(0).number);
                }
            }

            if (!cn.photoUri.equals("")) {

                try {
                    // Decodes the full photo during binding. An I/O failure is printed, and the
                    // row keeps the default icon.
                    Bitmap bitmap = MediaStore.Images.Media
                            .getBitmap(mContext.getContentResolver(), Uri.parse(cn.photoUri));

                    holder.img_icon.setImageBitmap(bitmap);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The position is stored on the row, then read back when the dialog is confirmed to
            // pick the contact from the current itemList.
            holder.lay_main_row.setTag(position);
            holder.lay_main_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("Share Contact")
                            .setContentText("Do you want to share contact via bluetooth?")
                            .setConfirmText("Continue")
                            .setCancelText("Cancel")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    Contact cn1 = itemList.get(Integer.parseInt(holder.lay_main_row.getTag().toString()));

                                    try {
                                        String APPNAME = AppConstants.app_folder_name;
                                        APPNAME = APPNAME.trim();

                                        // Files go under app_folder_name/vcf_demonuts inside the
                                        // app-specific external files directory; mkdirs also
                                        // creates any missing parent folders.
                                        File folder = mContext.getExternalFilesDir(APPNAME + "/vcf_demonuts");
                                        if (!folder.exists()) {

                                            folder.mkdirs();
                                        }

                                        // The name holds the current time in milliseconds, for
                                        // example android_<millis>.vcf, so each share writes a new
                                        // file.
                                        String vCardFile = "android_" + Calendar.getInstance().getTimeInMillis() + ".vcf";
                                        File file = new File(folder, vCardFile);
                                        if (!file.exists()) {

                                            file.createNewFile();
                                        }

                                        FileWriter fw = new FileWriter(file);

                                        //write contents
                                        fw.write("BEGIN:VCARD\r\n");
                                        fw.write("VERSION:3.0\r\n");
                                        fw.write("FN:" + cn1.name + "\r\n");
                                        // vCard lines end in CRLF. Only the first number is
                                        // written, and the email field is left empty.
                                        fw.write("TEL;TYPE=HOME,VOICE:" + cn1.numbers.get(0).number + "\r\n");
                                        fw.write("EMAIL;TYPE=PREF,INTERNET:" + "" + "\r\n");
                                        fw.write("END:VCARD\r\n");
                                        fw.close();

                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/x-vcard");

                                        // The authority is the package name plus ".provider".
                                        // FileProvider needs a provider declared with that
                                        // authority whose paths cover this folder.
                                        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                        // Grants read and write access on the URI to the
                                        // com.android.bluetooth package.
                                        mContext.grantUriPermission("com.android.bluetooth", uri,
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        // The send intent names no target app and shows no
                                        // chooser.
                                        mContext.startActivity(sendIntent);

                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }

                                    // The dialog closes whether or not the file was written.
                                    sDialog.cancel();
                                }
                            })
                            .show();

                }
            });

        } catch (Exception e) {

            // Any other binding failure is swallowed, and the row stays partly bound.
            e.toString();
        }
    }

    @NonNull
    @Override
    public AllContactListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With a null root, the row layout's layout_* attributes are not resolved against the
        // RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, null);

        return new AllContactListHolder(itemView);
    }
}
