/*
 * Binds a list of channels to focusable rows showing number, name, logo, favorite mark and the
 * current program with a progress bar. Clicks and long clicks are forwarded to listeners passed in
 * by the caller. Each row's view is tagged with its holder, so those listeners can read the
 * holder's channelNumber. Binding also moves focus to the active channel, or to the first row when
 * none is given.
 */
package live.onlyp.snxtst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.onlyp.snxtst.db.Channel;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelsViewHolder> {
  List<Channel> channels;
  ViewGroup parent;
  /**
   * Number of the channel to focus when bound; -1 means none, so the first row gets focus instead.
   */
  private int activeChannelNum;
  private View.OnClickListener mOnItemClickListener;
  private View.OnLongClickListener mOnItemLongClickListener;

  public ChannelsAdapter(List<Channel> channels, int activeChannelNum, View.OnClickListener mOnItemClickListener, View.OnLongClickListener mOnItemLongClickListener) {
    this.channels = channels;
    this.activeChannelNum = activeChannelNum;
    this.mOnItemClickListener = mOnItemClickListener;
    this.mOnItemLongClickListener = mOnItemLongClickListener;
  }

  public class ChannelsViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView channelNameView;
    public TextView channelNumberView;
    public ImageView channelLogoView;
    public ImageView favoriteIndicatorView;
    public TextView programTitleView;
    public ProgressBar progressBar;
    public int channelNumber;

    public ChannelsViewHolder(@NonNull View itemView) {
      super(itemView);

      rootView = itemView;
      // The tag lets the shared click listeners get from the clicked view back to this holder and
      // its channel number.
      rootView.setTag(this);

      rootView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning true consumes the long press, so a normal click does not also fire after it.
          mOnItemLongClickListener.onLongClick(view);
          return true;
        }
      });

      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mOnItemClickListener.onClick(view);
        }
      });


      channelNameView = rootView.findViewById(R.id.channelName);
      channelNumberView = rootView.findViewById(R.id.channelNumber);
      channelLogoView = rootView.findViewById(R.id.channelLogo);
      favoriteIndicatorView = rootView.findViewById(R.id.favoriteIndicator);
      programTitleView = rootView.findViewById(R.id.currentProgramName);
      progressBar = rootView.findViewById(R.id.epgProgress);
    }
  }

  @NonNull
  @Override
  public ChannelsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    this.parent = parent;

    LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
      .inflate(R.layout.channel_itemlist, parent, false);

    return new ChannelsViewHolder(layout);
  }

  @Override
  public void onBindViewHolder(@NonNull ChannelsViewHolder holder, int position) {
    // Everything is inside one try; any exception while binding leaves the row only partly updated
    // and is dropped.
    try {
      Channel channel = channels.get(position);

    holder.channelNumber = channel.getNum();

    holder.channelNameView.setText(channel.getName());
    holder.channelNumberView.setText(String.valueOf(channel.getNum()));

    if (channel.getCurrentProgramTitle() != null) {
      holder.programTitleView.setText(channel.getCurrentProgramTitle());
      holder.programTitleView.setVisibility(View.VISIBLE);
      holder.progressBar.setVisibility(View.VISIBLE);

      // Program times are in milliseconds. For a one-hour program (duration 3,600,000) with
      // 2,700,000 left, value is 2,700,000 * 100 / 3,600,000 = 75; a zero or negative duration
      // gives 0.
      long duration = channel.getCurrentProgramStop().getTime() - channel.getCurrentProgramStart().getTime();
      long diff = channel.getCurrentProgramStop().getTime() - System.currentTimeMillis();

      // percentage of the current program still remaining
      int value = duration > 0 ? (int) (diff * 100 / duration) : 0;

      holder.progressBar.setProgress(value);
    } else {
      holder.programTitleView.setVisibility(View.INVISIBLE);
      holder.progressBar.setVisibility(View.INVISIBLE);
    }

    // A URL made only of spaces counts as empty. Otherwise Picasso loads the logo, showing the
    // play icon until it arrives.
    if (channel.getLogoUrl() != null && !channel.getLogoUrl().replaceAll(" ", "").equals("")) {
      try {
        Picasso.get()
          .load(channel.getLogoUrl())
          .placeholder(R.drawable.exo_ic_play_circle_filled)
          .into(holder.channelLogoView);
      } catch (Exception e) {
      }
    } else {
      // Clearing the image and cancelling any pending request keeps a recycled row from later
      // showing the logo of the channel it held before.
      holder.channelLogoView.setImageDrawable(null);
      try {
        Picasso.get().cancelRequest(holder.channelLogoView);
      } catch (Exception e) {
      }
    }

    if (channel.isFavorite()) {
      holder.favoriteIndicatorView.setVisibility(View.VISIBLE);
    } else {
      holder.favoriteIndicatorView.setVisibility(View.GONE);
    }

    if (position == 0) {
      // Pointing the first row's up-focus at itself keeps D-pad up from leaving the list.
      holder.rootView.setNextFocusUpId(holder.rootView.getId());
    }

    // Only rows that get bound can take focus here, so the active channel receives it when its row
    // is bound.
    if (activeChannelNum == -1) {
      if (position == 0) {
        holder.rootView.requestFocus();
      }
    } else {
      if (channel.getNum() == activeChannelNum) {
        holder.rootView.requestFocus();
      }
    }
    } catch (Exception ex) {
    }
  }

  @Override
  public int getItemCount() {
    return channels.size();
  }
}
