/*
 * Lists the contact backup files kept in a backup_contact folder inside an app-named directory on
 * external storage. Each row shows a name and a size, and has a popup menu to open, share or
 * delete the file. Row labels come from mRecyclerViewItems, but the file acted on is found by row
 * position in contact_array, which onBindViewHolder refills from the folder listing. The bind
 * position is stored as the options icon's tag and read back when a menu item is chosen. Delete
 * removes the file, then removes the row through dataupdate, which rebinds every row.
 */
package com.syviza.tools.bluetoothtransfer.bc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ItemViewHolder> {
    /**
     * Position of the most recent bind; each onBindViewHolder call overwrites it and reads it only
     * within that call.
     */
    int pos;
    public ArrayList<String> mRecyclerViewItems ;
    Context context;
    /**
     * File names in the backup folder, in listFiles order, indexed by row position for the size
     * label and for open, share and delete.
     */
    ArrayList<String> contact_array;
    /**
     * Scratch values shared across rows; binding and each menu handler recompute them before use.
     */
    File mediaStorageDir, dest1;

    public ContactAdapter(Context context,ArrayList<String> mRecyclerViewItems) {
        this.mRecyclerViewItems = mRecyclerViewItems;
        this.context = context;
        contact_array=new ArrayList<>();

    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_item, parent, false);
        return new ItemViewHolder(view);

    }
    /**
     * Removes by index, not by value, then rebinds all rows so each options tag is reset to the
     * row's new position. An index outside the list throws IndexOutOfBoundsException.
     */
    public void dataupdate(int pos){
        mRecyclerViewItems.remove(pos);
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, final int position) {

        this.pos=position;

        itemViewHolder.itemName.setText(mRecyclerViewItems.get(position));

        mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/" + context.getResources().getString(R.string.app_name));

        File f = new File(mediaStorageDir.toString() + "/backup_contact");

        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = f.listFiles();
        // Rebuild the list from the current folder contents so deleted backups do not linger
        if (files != null) {
            contact_array.clear();
        }
        // When files is null, files.length throws a NullPointerException that the empty catch
        // absorbs, so contact_array keeps its previous contents.
        try {
            for (int i = 0; i < files.length; i++) {

                contact_array.add(files[i].getName());

            }
        } catch (Exception ex){

        }

        // The row position is also used as an index into the folder listing, so the size shown
        // belongs to the file at that index.
        dest1 = new File(mediaStorageDir.toString() + "/backup_contact/" +  contact_array.get(pos));

        // File.length is 0 for a missing file, which is shown as 0 B.
        long length=dest1.length();

        itemViewHolder.txt_size.setText("Size: " + getBitmapSize(length));


        // The tag records this bind's position. The menu handlers parse it back instead of using
        // the captured position, so they follow the latest bind of this holder.
        itemViewHolder.img_options.setTag(position);

        itemViewHolder.img_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, itemViewHolder.img_options);
                popup.inflate(R.menu.options_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.it_open:
                                mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                                        + "/" + context.getResources().getString(R.string.app_name));
                                // Rebuilds the path from the tagged position at tap time, so a
                                // later bind of another row cannot change which file opens.
                                dest1 = new File(mediaStorageDir.toString() + "/backup_contact/" + contact_array.get(Integer.parseInt(itemViewHolder.img_options.getTag().toString())));
                                openBackup(dest1);
                                return true;
                            case R.id.it_send:

                                mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                                        + "/" + context.getResources().getString(R.string.app_name));
                                dest1 = new File(mediaStorageDir.toString() + "/backup_contact/" + contact_array.get(Integer.parseInt(itemViewHolder.img_options.getTag().toString())));

                                Intent share = new Intent(Intent.ACTION_SEND);

                                // The content URI comes from the app's FileProvider, whose
                                // authority is the package name plus .provider; the read grant
                                // lets the receiving app open it.
                                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", dest1);
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("vcf");
                                share.setDataAndType(uri, mimeType);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Starts only when some activity can handle the intent; otherwise
                                // the tap has no effect.
                                if (share.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(share);
                                }
                                return true;
                            case R.id.it_delete:

                                Log.e("deletepos", "" + itemViewHolder.img_options.getTag().toString());

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                // The dialog cannot be cancelled, so only Yes or No closes it.
                                builder.setMessage("Are you sure you want to delete?").setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                                                        + "/" + context.getResources().getString(R.string.app_name));

                                                // The row is removed from the list whatever delete
                                                // returns.
                                                new File(mediaStorageDir.toString() + "/backup_contact/" + contact_array.get(Integer.parseInt(itemViewHolder.img_options.getTag().toString()))).delete();

                                                dataupdate(Integer.parseInt(itemViewHolder.img_options.getTag().toString()));
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                builder.create().show();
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

    /**
     * Opens a vcf file with an ACTION_VIEW intent on its FileProvider URI. If the system contacts
     * app offers an ImportVCardActivity, the intent is pinned to that package; otherwise the
     * system chooses a handler. The outer catch absorbs any exception, including one from
     * getUriForFile or one from startActivity when nothing handles the intent, so failure is
     * silent.
     */
    private void openBackup(File dest1) {
        try {
            String extension = "vcf";
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", dest1), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A failed lookup is ignored and the intent is still started, without a package set.
            try {
                if (context.getPackageManager() != null) {
                    List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
                    if (resInfo != null) {
                        for (ResolveInfo resolveInfo : resInfo) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            if (activityInfo != null) {
                                String pkgName = activityInfo.packageName;
                                String className = activityInfo.name;
                                if (pkgName != null && pkgName.equals("com.android.contacts") &&
                                        className != null && className.contains("ImportVCardActivity")) {
                                    intent.setPackage(pkgName);
                                    // Stops at the first match, so only that package is set.
                                    break;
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
     * Returns 0 for a null or missing file and the length of a plain file. For a directory it sums
     * the lengths of all entries beneath it, walked breadth-first with dirs as a queue.
     * Subdirectory entries add their own length value too: a folder holding a 100-byte file and an
     * empty subfolder that reports 4096 gives 4196.
     */
    public static long getFileSize(final File file) {
        if (file == null || !file.exists())
            return 0;
        if (!file.isDirectory())
            return file.length();
        final List<File> dirs = new LinkedList<>();
        dirs.add(file);
        long result = 0;
        while (!dirs.isEmpty()) {
            final File dir = dirs.remove(0);
            if (!dir.exists())
                continue;
            final File[] listFiles = dir.listFiles();
            // Directories that are empty or cannot be listed add nothing.
            if (listFiles == null || listFiles.length == 0)
                continue;
            for (final File child : listFiles) {
                result += child.length();
                if (child.isDirectory())
                    dirs.add(child);
            }
        }
        return result;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView itemName,txt_size;

        ImageView img_options;

        public ItemViewHolder(View itemView) {
            super(itemView);

            img_options = itemView.findViewById(R.id.img_options);
            itemName = itemView.findViewById(R.id.txt_data);
            txt_size = itemView.findViewById(R.id.txt_size);
        }
    }
    /**
     * Sizes under 1024 bytes are shown in bytes (500 gives 500 B). Sizes under 1048576 are shown
     * in KB rounded to two decimals; Double's text drops trailing zeros, so 1536 gives 1.5 KB.
     * Larger sizes are shown in MB the same way, so 1048576 gives 1.0 MB.
     */
    public String getBitmapSize(Long size) {
        String str = "";
        if (size < 1024) {

            str = String.valueOf(size).concat(" B");
        } else if (size >= 1024 && size < 1048576) {
            Double kb = size / 1024.0;
            Double roundedKb = Math.round(kb * 100) / 100.0;

            str = String.valueOf(roundedKb).concat(" KB");
        } else {
            Double mb = size / 1048576.0;
            Double roundedMb = Math.round(mb * 100) / 100.0;
            str = String.valueOf(roundedMb).concat(" MB");
        }
        return str;
    }
}
