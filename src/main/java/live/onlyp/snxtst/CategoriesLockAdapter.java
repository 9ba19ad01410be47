/*
 * Lists channel categories with a lock switch per row and keeps a table of locked category ids in
 * step with the switches. Each bind sets the switch from the category's locked flag. A tap on the
 * row flips the switch, updates the in-memory category and then inserts or deletes the matching
 * database row, so the list and the table agree.
 */
package live.onlyp.snxtst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.onlyp.snxtst.db.ChannelCategory;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.LockedChannelCategory;

public class CategoriesLockAdapter extends RecyclerView.Adapter<CategoriesLockAdapter.ChannelCategoriesViewHolder> {
  List<ChannelCategory> channelCategoryList;
  ViewGroup parent;

  public CategoriesLockAdapter(List<ChannelCategory> channelCategoryList) {
    this.channelCategoryList = channelCategoryList;
  }

  @NonNull
  @Override
  public ChannelCategoriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    this.parent = parent;

    LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
      .inflate(R.layout.categorieslock_itemlist, parent, false);

    return new ChannelCategoriesViewHolder(layout);
  }

  @Override
  public void onBindViewHolder(@NonNull ChannelCategoriesViewHolder holder, int position) {
    ChannelCategory channelCategory = channelCategoryList.get(position);

    holder.categoryNameView.setText(channelCategory.getName());

    // A recycled holder may carry a listener; detaching any first means the programmatic
    // setChecked below triggers none.
    holder.switchLockView.setOnCheckedChangeListener(null);

    holder.switchLockView.setChecked(channelCategory.isLocked());

    // The whole row, not only the switch, handles the tap, and the database work runs
    // synchronously inside the click.
    holder.rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        holder.switchLockView.setChecked(!holder.switchLockView.isChecked());
        channelCategory.setLocked(holder.switchLockView.isChecked());

        // Locking inserts a fresh row with the category id; unlocking fetches the stored row by
        // that id and deletes it.
        if (holder.switchLockView.isChecked()) {
          LockedChannelCategory lockedChannelCategory = new LockedChannelCategory();
          lockedChannelCategory.setCategoryId(channelCategory.getCategoryId());
          lockedChannelCategory.setLocked(true);
          DatabaseClient.getInstance(holder.rootView.getContext()).getAppDatabase().lockedChannelCategoryDao().insert(lockedChannelCategory);
        } else {
          LockedChannelCategory lockedChannelCategory = DatabaseClient.getInstance(holder.rootView.getContext()).getAppDatabase().lockedChannelCategoryDao().getOne(channelCategory.getCategoryId());
          DatabaseClient.getInstance(holder.rootView.getContext()).getAppDatabase().lockedChannelCategoryDao().delete(lockedChannelCategory);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return channelCategoryList.size();
  }

  /**
   * Holds the row view plus its name label and lock switch, looked up once per inflated row rather
   * than on every bind.
   */
  public static class ChannelCategoriesViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView categoryNameView;
    public SwitchCompat switchLockView;

    public ChannelCategoriesViewHolder(@NonNull View itemView) {
      super(itemView);

      rootView = itemView;
      categoryNameView = rootView.findViewById(R.id.categoryName);
      switchLockView = rootView.findViewById(R.id.categoryLockSwitch);
    }
  }
}
