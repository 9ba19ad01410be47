/*
 * Binds a list of Series to cells showing the name and cover image, and forwards clicks to a
 * listener supplied by the caller. In horizontal mode it inflates a row layout and reacts to focus
 * changes: it scrolls the shared layout manager to the cell and plays a scale-in or scale-out
 * animation. Each holder tags its root view with itself, so the caller's listener can recover the
 * adapter position from the tag.
 */
package live.onlyp.snxtst;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.onlyp.snxtst.db.Series;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {
    List<Series> seriesList;
    /**
     * Used only for focus scrolling in horizontal mode. GridLayoutManager extends
     * LinearLayoutManager, which is why SearchFragment can pass its grid manager here.
     */
    LinearLayoutManager layoutManager;
    /**
     * Stays false when the three-argument constructor is used.
     */
    boolean horizontal;
    private View.OnClickListener mOnItemClickListener;

    public class SeriesViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView seriesNameView;
        public ImageView seriesCoverView;
        /**
         * Position of the last bind, set by onBindViewHolder. The focus listener reads it because
         * a holder is reused for different positions.
         */
        public int position;

        public SeriesViewHolder(View v){
            super(v);
            this.rootView = v;
            this.rootView.setTag(this);
            // The listener field is read when the holder is built; both constructors set it before
            // any holder is created.
            this.rootView.setOnClickListener(mOnItemClickListener);
            this.seriesNameView = this.rootView.findViewById(R.id.movieName);
            this.seriesCoverView = this.rootView.findViewById(R.id.movieCover);

            // Clips the cover to the view's outline, so the image follows the shape of its
            // background.
            this.seriesCoverView.setClipToOutline(true);

            if(horizontal){
                rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Scrolls on both gaining and losing focus, placing the cell 100 pixels
                        // from the start edge.
                        layoutManager.scrollToPositionWithOffset(position, 100);
                        Animation scale;
                        if(hasFocus){
                            scale = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.scale_in_tv);
                        }else{
                            scale = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.scale_out_tv);
                        }
                        rootView.startAnimation(scale);
                        // Fill-after keeps the view at the animation's end scale, so a focused
                        // cell stays enlarged until it loses focus.
                        scale.setFillAfter(true);
                    }
                });
            }
        }
        public void setPosition(int p){
            this.position = p;
        }
    }

    public SeriesAdapter(List<Series> seriesList, LinearLayoutManager lm, View.OnClickListener mOnItemClickListener){
        this.seriesList = seriesList;
        this.layoutManager = lm;
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public SeriesAdapter(List<Series> seriesList, LinearLayoutManager lm, View.OnClickListener mOnItemClickListener, boolean horizontal){
        this.seriesList = seriesList;
        this.layoutManager = lm;
        this.mOnItemClickListener = mOnItemClickListener;
        this.horizontal = horizontal;
    }

    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        ConstraintLayout v;
        if(horizontal){
            v = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_itemlist_horizontal, parent,false);
        }else{
            v = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_itemlist, parent,false);
        }
        return new SeriesViewHolder(v);
    }
    public void onBindViewHolder(final SeriesViewHolder holder, final int position){

        holder.setPosition(position);
        Series s = seriesList.get(position);
        holder.seriesNameView.setText(s.getName());

        // When the cover is blank, the placeholder is set directly and any pending Picasso request
        // on this recycled ImageView is cancelled, so an earlier series' image cannot arrive in
        // this cell later.
        if(s.getCover() != null && !s.getCover().replaceAll(" ","").equals("")) {
            try {
                Picasso.get()
                        .load(seriesList.get(position).getCover())
                        .placeholder(R.drawable.cover_placeholder)
                        .into(holder.seriesCoverView);
            }catch (Exception ignored){}
        } else {
            holder.seriesCoverView.setImageResource(R.drawable.cover_placeholder);
            try {
                Picasso.get().cancelRequest(holder.seriesCoverView);
            }catch (Exception ignored){}
        }
        // In grid mode, the first cell takes focus when bound, so keyboard or remote navigation
        // starts at the first result.
        if(!horizontal && position == 0){
            holder.rootView.requestFocus();
        }
        if(horizontal){
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)holder.rootView.getLayoutParams();
            // Only position 0 gets a 20-pixel left margin. Every other cell is reset to 0 because
            // a recycled view keeps the margin of its previous bind.
            lp.leftMargin = position == 0 ? 20 : 0;
            holder.rootView.setLayoutParams(lp);
        }
    }
    public int getItemCount(){
        return seriesList.size();
    }
}
