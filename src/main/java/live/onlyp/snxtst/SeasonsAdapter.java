/*
 * Lists a series' seasons vertically. Each row shows a "Season N" label and a horizontal strip of
 * that season's episodes, built by a nested EpisodesAdapter. Tapping an episode either hands a
 * stream URL to an external video app or opens the in-app ExoPlayerActivity, depending on the
 * "externalPlayer" flag in the "IPTVsnxtstData" preferences. On the external path, the server URL,
 * username and password stored in those preferences are decrypted with the symmetric key kept in
 * the scytale Store under "IPTVsnxtst", the same alias SeriesActivity uses.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.util.List;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.db.SeriesEpisode;
import live.onlyp.snxtst.db.SeriesSeason;

public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.SeasonsViewHolder> {

    /**
     * The caller's list is held by reference, not copied, so later changes made by the owner
     * appear on the next bind.
     */
    List<SeriesSeason> seasons;

    public class SeasonsViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView seasonNameView;
        RecyclerView episodesRecyclerView;

        public SeasonsViewHolder(View v){
            super(v);
            this.rootView = v;
            this.rootView.setTag(this);
            this.seasonNameView = this.rootView.findViewById(R.id.seasonTitle);
            this.episodesRecyclerView = this.rootView.findViewById(R.id.episodesRecyclerView);
        }
    }

    public SeasonsAdapter(List<SeriesSeason> seasons){
        this.seasons = seasons;
    }

    @Override
    public SeasonsViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.series_season, parent,false);
        return new SeasonsViewHolder(v);
    }
    /**
     * Every bind builds a fresh horizontal layout manager and EpisodesAdapter for the inner list.
     * The click lambda captures this season's episodes list, so the tapped holder's adapter
     * position indexes the right season's episodes.
     */
    public void onBindViewHolder(final SeasonsViewHolder holder, int position){
        final SeriesSeason s = seasons.get(position);
        List<SeriesEpisode> episodes = s.getEpisodes();

        // Joins the localized "season" string and the season number with a space; for example,
        // season number 2 gives "<season text> 2".
        holder.seasonNameView.setText(String.format("%s %d", holder.rootView.getContext().getString(R.string.season), s.getNumber()));

        LinearLayoutManager episodesLayoutManager = new LinearLayoutManager(holder.rootView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        holder.episodesRecyclerView.setLayoutManager(episodesLayoutManager);

        EpisodesAdapter epAdapter = new EpisodesAdapter(episodes, v -> {
            RecyclerView.ViewHolder episodeHolder = (RecyclerView.ViewHolder) v.getTag();
            int episodePosition = episodeHolder.getAdapterPosition();
            SeriesEpisode episode = episodes.get(episodePosition);
            Log.d("Selected episode",episode.getTitle());

            SharedPreferences sharedPref = holder.rootView.getContext().getSharedPreferences(
                    "IPTVsnxtstData", Context.MODE_PRIVATE);
            // The flag defaults to false, so the in-app player is used unless the preference was
            // saved as true.
            if(sharedPref.getBoolean("externalPlayer", false)){
                // External player
                Store scytaleStore = new Store(holder.rootView.getContext());
                // Generates the key on first use so that getSymmetricKey below has a key to
                // return.
                if(!scytaleStore.hasKey("IPTVsnxtst")){
                    scytaleStore.generateSymmetricKey("IPTVsnxtst", null);
                }
                SecretKey secretKey = scytaleStore.getSymmetricKey("IPTVsnxtst", null);
                Crypto scytaleCrypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
                String encServerURL = sharedPref.getString("serverURL", null);
                String encUsername = sharedPref.getString("username", null);
                String encPassword = sharedPref.getString("password", null);
                // If any of the three stored values is missing, the tap does nothing: no player
                // starts and no message is shown.
                if (encServerURL != null && encUsername != null && encPassword != null) {
                    String serverUrl = scytaleCrypto.decrypt(encServerURL, secretKey);
                    String username = scytaleCrypto.decrypt(encUsername, secretKey);
                    String password = scytaleCrypto.decrypt(encPassword, secretKey);

                    // No slash is inserted before "series/", so serverUrl must end with one. For
                    // example, serverUrl "S/", user "u", password "p", id 42 and extension "mkv"
                    // give "S/series/u/p/42.mkv".
                    String episodeLink = serverUrl + "series/" + username + "/" + password + "/" + episode.getId() + "." + episode.getContainerExtension();

                    Intent playerIntent = new Intent(Intent.ACTION_VIEW);
                    playerIntent.setDataAndType(Uri.parse(episodeLink), "video/*");
                    try {
                        holder.rootView.getContext().startActivity(playerIntent);
                    } catch (Exception e) {
                        String msg = "Não foi possível iniciar o player externo.";
                        Toast.makeText(holder.rootView.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                // Internal player
                Intent playerIntent = new Intent(holder.rootView.getContext(), ExoPlayerActivity.class);
                // The in-app player receives only the title, type, stream id and container
                // extension; no credentials are put in the intent.
                playerIntent.putExtra("media_title", episode.getTitle());
                playerIntent.putExtra("media_type", "series");
                playerIntent.putExtra("stream_id", episode.getId());
                playerIntent.putExtra("container_extension", episode.getContainerExtension());
                holder.rootView.getContext().startActivity(playerIntent);
            }
        });

        // Marking the holder non-recyclable keeps each season row bound to its own inner adapter
        // instead of reusing a row built for another season.
        holder.setIsRecyclable(false);
        holder.episodesRecyclerView.setAdapter(epAdapter);
    }
    @Override
    public int getItemCount(){
        return seasons.size();
    }
}
