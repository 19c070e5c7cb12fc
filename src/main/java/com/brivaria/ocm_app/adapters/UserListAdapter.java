/*
 * Shows a list of UserInfo entries as rows, each with a name and a remove button. Tapping a row
 * reports its position through the IndexCallback's onSelected. The remove button opens a
 * confirmation dialog whose confirm handler deletes the user through dbHelper and reports the
 * position through onRemoved. The adapter never changes the users list itself and leaves list
 * changes to whoever handles the callback.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.callbacks.IndexCallback;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.model.UserInfo;

import java.util.List;

public final class UserListAdapter extends RecyclerView.Adapter {

    final DatabaseHelper dbHelper;
    List<UserInfo> users;
    Activity activity;
    /**
     * Receives both the selection and the removal positions.
     */
    IndexCallback listener;
    PrefsHelper prefsHelper;

    public UserListAdapter(Activity activity, List<UserInfo> users, IndexCallback listener) {
        this.activity = activity;
        this.users = users;
        this.listener = listener;
        this.prefsHelper = new PrefsHelper(activity);
        this.dbHelper = new DatabaseHelper(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.custom_raw_user_list, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        UserViewHolder userHolder = (UserViewHolder) holder;
        UserInfo user = users.get(position);
        userHolder.userNameText.setText(user.userName);
        // The position is captured at bind time, so both listeners report the index this row had
        // when it was last bound.
        userHolder.removeButton.setOnClickListener(new UserDeleteListener(this, user, position));
        userHolder.itemView.setOnClickListener(new UserRemoveListener(this, position));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public final class UserViewHolder extends RecyclerView.ViewHolder {
        TextView userNameText;
        ImageView removeButton;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);

            userNameText = itemView.findViewById(R.id.tv_userName);
            removeButton = itemView.findViewById(R.id.btn_remove);
        }
    }
}
