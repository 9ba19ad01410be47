/*
 * Binds series episodes to rows showing the title and a cover image loaded with Picasso. A single
 * click listener from the caller is attached to every row, and each row's view is tagged with its
 * holder so that listener can get from the clicked view back to the holder.
 */
package live.onlyp.snxtst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.onlyp.snxtst.db.SeriesEpisode;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.EpisodesViewHolder> {
  List<SeriesEpisode> episodes;
  private View.OnClickListener mOnItemClickListener;
  boolean horizontal;

  public EpisodesAdapter(List<SeriesEpisode> episodes, View.OnClickListener mOnItemClickListener) {
    this.episodes = episodes;
    this.mOnItemClickListener = mOnItemClickListener;
  }

  public class EpisodesViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView episodeNameView;
    public ImageView episodeCoverView;

    public EpisodesViewHolder(@NonNull View itemView) {
      super(itemView);

      rootView = itemView;
      rootView.setTag(this);

      // The listener is fixed at creation, so every holder shares the one passed to the
      // constructor.
      rootView.setOnClickListener(mOnItemClickListener);

      episodeNameView = rootView.findViewById(R.id.episodeName);

      episodeCoverView = rootView.findViewById(R.id.episodeCover);
      // Clipping to the outline makes the cover follow the shape of the view's background, such as
      // rounded corners.
      episodeCoverView.setClipToOutline(true);
    }
  }

  @NonNull
  @Override
  public EpisodesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
      .inflate(R.layout.series_episode, parent, false);

    return new EpisodesViewHolder(layout);
  }

  @Override
  public void onBindViewHolder(@NonNull EpisodesViewHolder holder, int position) {
    final SeriesEpisode episode = episodes.get(position);

    holder.episodeNameView.setText(episode.getTitle());

    // A cover string of only spaces counts as missing; a real one loads over the placeholder.
    if (episode.getCover() != null && !episode.getCover().replaceAll(" ", "").equals("")) {
      try {
        Picasso.get()
          .load(episode.getCover())
          .placeholder(R.drawable.cover_placeholder)
          .into(holder.episodeCoverView);
      } catch (Exception e) {
      }
    } else {
      // Showing the placeholder and cancelling any pending load stops a recycled row from later
      // receiving the cover of its previous episode.
      holder.episodeCoverView.setImageResource(R.drawable.cover_placeholder);
      try {
        Picasso.get().cancelRequest(holder.episodeCoverView);
      } catch (Exception e) {
      }
    }
  }

  @Override
  public int getItemCount() {
    return episodes.size();
  }
}
