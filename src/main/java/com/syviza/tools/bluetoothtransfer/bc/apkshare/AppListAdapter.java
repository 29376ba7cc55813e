/*
 * Binds each ApplicationInfo to an item_contact row held by AllContactListHolder, the contact
 * list's view holder. Each bind loads the icon and label through the package manager. A tap calls
 * AppListActivity.sendfile with that row's app, which is why the adapter holds the activity type
 * rather than a plain context.
 */
package com.syviza.tools.bluetoothtransfer.bc.apkshare;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syviza.tools.bluetoothtransfer.bc.R;
import com.syviza.tools.bluetoothtransfer.bc.cshare.AllContactListHolder;

import java.util.List;

/**
 * Binds installed apps to item_contact rows: icon, name and package name. Tapping a row sends the
 * app's APK through the activity.
 */
public class AppListAdapter extends RecyclerView.Adapter<AllContactListHolder> {

    /**
     * Holds the activity's list by reference, so item count and positions follow that list.
     */
    private List<ApplicationInfo> itemList;
    AppListActivity mContext;

    public AppListAdapter(AppListActivity context, List<ApplicationInfo> itemList) {

        this.itemList = itemList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AllContactListHolder holder, int position) {

        final ApplicationInfo app = itemList.get(position);
        PackageManager pm = mContext.getPackageManager();

        // loadIcon and loadLabel run on every bind, on the main thread.
        holder.img_icon.setImageDrawable(app.loadIcon(pm));
        holder.text1.setText(app.loadLabel(pm));
        holder.text2.setText(app.packageName);

        holder.lay_main_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the final app of this bind, so a recycled row sends the app it now
                // shows.
                mContext.sendfile(app);
            }
        });
    }

    @NonNull
    @Override
    public AllContactListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);

        return new AllContactListHolder(itemView);
    }
}
