/*
 * A RecyclerView adapter that lists the contact backup files in a folder under the app's
 * directory, on a removable card if one is found and otherwise on primary external storage. Each
 * row shows a name from the supplied list, a size read from the folder's file at the same index,
 * and a popup menu to open, share or delete that file. Every bind first recreates the folders and
 * then rebuilds contact_array from the folder listing, and the menu actions resolve their file
 * through that array. The fields pos and dest1 are overwritten on each bind and each menu action.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.ItemViewHolder> {
    public ArrayList<String> mRecyclerViewItems;
    Context context;

    File mediaStorageDir1;
    File mediaStorageDir_cont;
    /**
     * Static and reassigned by every createFolder call; it holds null when no second external
     * files directory exists.
     */
    public static String Sdcard_aval;

    /**
     * File names in folder-listing order. Menu actions index into this array using the row
     * position stored in the options icon's tag.
     */
    ArrayList<String> contact_array;
    int pos;

    File dest1;

    public PhoneContactAdapter(Context context, ArrayList<String> recyclerViewItems) {
        this.mRecyclerViewItems = recyclerViewItems;
        this.context = context;

        contact_array = new ArrayList<>();

        // Called here so the folders exist before the first bind reads them.
        createFolder();
    }

    /**
     * Builds <card>/<app_name>/<folder_contact>, the folder PhoneContactBackupActivity lists (and
     * <card>/<app_name>/backup_contact), on primary external storage without a card. mkdir makes one
     * level only, so each parent must be created before its child.
     */
    private void createFolder() {
        Sdcard_aval = isRemovableSDCardAvailable();

        mediaStorageDir1 = new File((Sdcard_aval != null ? Sdcard_aval : Environment.getExternalStorageDirectory().toString()) + "/" + context.getString(R.string.app_name));
        if (!mediaStorageDir1.exists()) {
            mediaStorageDir1.mkdir();
        }

        File mediaStorageDir_backup = new File(mediaStorageDir1 + "/backup_contact");
        if (!mediaStorageDir_backup.exists()) {
            mediaStorageDir_backup.mkdir();
        }

        mediaStorageDir_cont = new File(mediaStorageDir1.toString() + "/" + context.getString(R.string.folder_contact));
        if (!mediaStorageDir_cont.exists()) {
            mediaStorageDir_cont.mkdir();
        }
    }

    /**
     * Walks a directory breadth first using a list as a queue. It adds length() for every entry,
     * subdirectories included, and queues each subdirectory. A null or missing file gives 0, and a
     * plain file gives its own length.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f == null) {
            return size;
        }
        // Checking if file exists or not
        if (f.exists()) {
            // Checking if file is a directory or file
            if (f.isDirectory()) {
                // To find size of directory(s)
                List<File> dirs = new LinkedList<File>();
                dirs.add(f);
                while (!dirs.isEmpty()) {
                    File dir = dirs.remove(0);
                    if (!dir.exists()) {
                        continue;
                    }
                    // listFiles returns null for unreadable folders, so those folders, like empty
                    // ones, add nothing.
                    File[] listFiles = dir.listFiles();
                    // check if directory is empty or not;
                    if (listFiles == null || listFiles.length == 0) {
                        continue;
                    }
                    for (File file : listFiles) {
                        size += file.length();
                        if (file.isDirectory())
                            dirs.add(file);
                    }
                }
            } else {
                // Calculating file size in Bytes
                size = f.length();
            }
        }
        return size;
    }

    /**
     * Opens the file for viewing through the app's FileProvider, under the authority packageName +
     * ".provider", with the vCard MIME type and read permission granted. All exceptions are
     * swallowed, so a failure shows nothing to the user.
     */
    private void openBackup(File dest) {
        try {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", dest);

            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                // Pins the intent to the first resolved activity whose package is
                // com.android.contacts and whose class name contains ImportVCardActivity; if none
                // matches, the intent is left unpinned.
                if (context.getPackageManager() != null) {
                    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                    if (resInfo != null) {
                        for (ResolveInfo resolveInfo : resInfo) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            if (activityInfo != null) {
                                String packageName = activityInfo.packageName;
                                String className = activityInfo.name;
                                if (packageName != null && packageName.equals("com.android.contacts")) {
                                    if (className != null && className.contains("ImportVCardActivity")) {
                                        intent.setPackage(packageName);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the name at pos. notifyDataSetChanged then rebinds every row, and each bind re-reads
     * the folder.
     */
    public void dataupdate(int pos) {
        mRecyclerViewItems.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Sizes below 1024 are shown in bytes, for example 512 gives "512 B". Sizes between 1024 and
     * 1048576 are shown in KB rounded to two decimals, for example 1536 gives 1.5 and is shown as
     * "1.5 KB".
     */
    public String getBitmapSize(Long size) {
        String sendSize;
        if (size < 1024) {
            sendSize = String.valueOf(size).concat(" B");
        } else if (size > 1024 && size < 1048576) {
            sendSize = String.valueOf(Math.round(((size / 1024D)) * 100) / 100D).concat(" KB");
        } else {
            sendSize = String.valueOf(Math.round(((size / 1232896D)) * 100) / 100D).concat(" MB");
        }
        return sendSize;

    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_options;
        TextView itemName;
        TextView txt_size;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            img_options = itemView.findViewById(R.id.img_options);
            itemName = itemView.findViewById(R.id.txt_data);
            txt_size = itemView.findViewById(R.id.txt_size);
        }
    }

    /**
     * Returns the absolute path of the second entry from getExternalFilesDirs(null), the app's
     * files directory on a secondary volume. It returns null below KitKat, when only one entry
     * exists, or when that entry is null.
     */
    public String isRemovableSDCardAvailable() {
        File[] fileList = null;

        String availablePath = null;
        String sdcard = null;

        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String externalStorageDocomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");
        String externalSdCardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
        String externalSdStorage = System.getenv("EXTERNAL_SD_STORAGE");
        String externalStorage = System.getenv("EXTERNAL_STORAGE");
        Map<Integer, String> userSDCardMap = new HashMap<Integer, String>();
        userSDCardMap.put(0, secondaryStorage);
        userSDCardMap.put(1, externalStorageDocomo);
        userSDCardMap.put(2, externalSdCardStorage);
        userSDCardMap.put(3, externalSdStorage);
        userSDCardMap.put(4, externalStorage);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fileList = context.getExternalFilesDirs(null);
        }

        // The second external files dir, if present, is taken as the removable card
        int size = userSDCardMap.size();
        for (int i = 0; i < size; i++) {
            if (fileList != null && fileList.length > 1) {
                if (fileList[1] != null){
                    sdcard = fileList[1].getAbsolutePath();
                    availablePath = sdcard;
                }
            } else {
                availablePath = null;
            }
        }

        return availablePath;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_item, parent, false);
        return new ItemViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder itemViewHolder, final int position) {
        // Creating the folders again on each bind restores them if they were removed while the
        // list is shown.
        createFolder();

        pos = position;

        itemViewHolder.itemName.setText(mRecyclerViewItems.get(position));


        // The folder path is built from mediaStorageDir_cont, which every createFolder call
        // resets.
        File contactDir = new File(mediaStorageDir_cont.toString());
        // listFiles returns null if the folder is missing. The loop's NullPointerException is then
        // caught and contact_array is left as it was; otherwise it is rebuilt from the folder.
        File[] listFile = contactDir.listFiles();
        if (listFile != null) {
            contact_array.clear();
        }

        try {
            for (int p = 0; p < listFile.length; p++) {
                contact_array.add(listFile[p].getName());
            }
        } catch (Exception e) {

        }


        // The size shown comes from the file at this row's index in the folder listing, so that
        // listing and mRecyclerViewItems are expected to hold the same files in the same order.
        dest1 = new File(mediaStorageDir_cont.toString() + "/" + contact_array.get(pos));
        // length() is 0 for a missing file, which shows as "Size: 0 B".
        long sizeElement = dest1.length();
        itemViewHolder.txt_size.setText("Size: " + getBitmapSize(sizeElement));

        // The position is stored in the tag so the menu handlers read this row's position at click
        // time, not the pos field that later binds overwrite.
        itemViewHolder.img_options.setTag(position);

        itemViewHolder.img_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.widget.PopupMenu popup = new android.widget.PopupMenu(context, itemViewHolder.img_options);
                popup.inflate(R.menu.options_menu);
                popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.it_open:
                                // The file comes from contact_array at the tagged position, and
                                // that array reflects the most recent bind.
                                dest1 = new File(mediaStorageDir_cont.toString() + "/" + contact_array.get(Integer.parseInt(itemViewHolder.img_options.getTag().toString())));
                                openBackup(dest1);

                                return true;

                            // The file is shared through the app's FileProvider with the vCard
                            // type. The intent starts only if some activity resolves it; otherwise
                            // the tap does nothing.
                            case R.id.it_send:
                                dest1 = new File(mediaStorageDir_cont.toString() + "/" + contact_array.get(Integer.parseInt(itemViewHolder.img_options.getTag().toString())));


                                Intent intent = new Intent(Intent.ACTION_SEND);
                                final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", dest1);
                                intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf"));
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                if(intent.resolveActivity(context.getPackageManager()) != null)
                                    context.startActivity(intent);

                                return true;

                            // The confirm dialog cannot be dismissed by tapping outside it, so it
                            // closes only through Yes or No.
                            case R.id.it_delete:
                                Log.e("deletepos", "" + itemViewHolder.img_options.getTag().toString());

                                final AlertDialog.Builder dialog1 = new AlertDialog.Builder(context);
                                dialog1.setMessage("Are you sure you want to delete?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The delete result is not checked. The row is
                                                        // removed from mRecyclerViewItems at the same index
                                                        // either way, and the refresh rebuilds contact_array
                                                        // from the folder.
                                                        File d = new File(mediaStorageDir_cont.toString() + "/" + contact_array.get(Integer.parseInt(itemViewHolder.img_options.getTag().toString())));
                                                        d.delete();
                                                        dataupdate(Integer.parseInt(itemViewHolder.img_options.getTag().toString()));
                                                    }
                                                })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert11 = dialog1.create();
                                alert11.show();

                                return true;

                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });
    }
}
