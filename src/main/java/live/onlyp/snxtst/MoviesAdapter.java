/*
 * Binds a list of movies to cards that show a name and a cover image loaded with Picasso, in a
 * grid mode or a horizontal mode. The caller supplies one click listener that goes on every card.
 * Each card's root view is tagged with its holder, so the listener can call getAdapterPosition.
 * Horizontal mode uses a different item layout and gives the first card a left margin. When a card
 * gains or loses focus, it scrolls the given layout manager and plays a scale animation. The
 * position stored in each holder by onBindViewHolder is what that focus handler scrolls to.
 */
package live.onlyp.snxtst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.onlyp.snxtst.db.Movie;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MoviesViewHolder> {
    /**
     * Fixed when the adapter is built. Every holder is therefore created and bound in the same
     * mode.
     */
    boolean horizontal;
    List<Movie> movies;
    /**
     * Used only by the horizontal focus handler. A GridLayoutManager is a LinearLayoutManager, so
     * grid callers can pass one here.
     */
    LinearLayoutManager layoutManager;
    private View.OnClickListener mOnItemClickListener;

    /**
     * The three-argument form always gives grid (non-horizontal) mode.
     */
    public MoviesAdapter(List<Movie> movies, LinearLayoutManager layoutManager, View.OnClickListener mOnItemClickListener) {
        this.movies = movies;
        this.layoutManager =  layoutManager;
        this.mOnItemClickListener = mOnItemClickListener;
        this.horizontal = false;
    }

    public MoviesAdapter(List<Movie> movies, LinearLayoutManager layoutManager, View.OnClickListener mOnItemClickListener, boolean horizontal) {
        this.movies = movies;
        this.layoutManager =  layoutManager;
        this.mOnItemClickListener = mOnItemClickListener;
        this.horizontal = horizontal;
    }

    @NonNull
    @Override
    public MoviesAdapter.MoviesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout layout;
        if(horizontal) {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_itemlist_horizontal, parent, false);
        } else {
            layout = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_itemlist, parent, false);
        }
        return new MoviesViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull MoviesAdapter.MoviesViewHolder holder, int position) {
        // Updated on every bind because holders are recycled. The focus handler reads this value.
        holder.setPosition(position);
        holder.movieNameView.setText(movies.get(position).getName());
        // A null cover or one that is blank or only spaces is not given to Picasso: the row shows
        // the placeholder instead of a recycled row's cover.
        if(movies.get(position).getCover() != null && !movies.get(position).getCover().replaceAll(" ", "").equals("")){
            try {
                // Picasso cancels any earlier request for the same ImageView, so a recycled card
                // does not end up with a stale cover.
                Picasso.get().load(movies.get(position).getCover()).placeholder(R.drawable.cover_placeholder).into(holder.movieCoverView);
            } catch(Exception ignored){}
        } else {
            holder.movieCoverView.setImageResource(R.drawable.cover_placeholder);
            try {
                // Cancels a pending load for a recycled card so it cannot later overwrite the
                // placeholder.
                Picasso.get().cancelRequest(holder.movieCoverView);
            } catch(Exception ignored){}
        }
        if(!horizontal) {
            // In grid mode the first card takes focus every time position 0 is bound, including
            // when it scrolls back into view.
            if (position == 0)
                holder.rootView.requestFocus();
        }
        if(horizontal) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
            // Margins are in pixels. The margin is reset to 0 for other positions, because a
            // recycled holder may still carry the 20 from position 0.
            layoutParams.leftMargin = position == 0 ? 20 : 0;
            holder.rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public class MoviesViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public int position;
        public TextView movieNameView;
        public ImageView movieCoverView;

        public MoviesViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // The tag is the holder itself, which the click listener casts back to find the
            // adapter position.
            rootView.setTag(this);
            rootView.setOnClickListener(mOnItemClickListener);

            movieNameView = rootView.findViewById(R.id.movieName);
            movieCoverView = rootView.findViewById(R.id.movieCover);
            // Clips the cover to the view's outline, so the image follows the shape of the view's
            // background.
            movieCoverView.setClipToOutline(true);

            if(horizontal){
                rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Runs on both gaining and losing focus. It places the card at the stored
                        // position 100 pixels from the start edge.
                        layoutManager.scrollToPositionWithOffset(position, 100);
                        Animation animation;
                        if (hasFocus) {
                            animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.scale_in_tv);
                        } else {
                            animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.scale_out_tv);
                        }
                        rootView.startAnimation(animation);
                        // Keeps the animation's end scale, so a focused card stays enlarged until
                        // it loses focus.
                        animation.setFillAfter(true);
                    }
                });
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
