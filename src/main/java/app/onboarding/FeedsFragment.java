/*
 * Shows the onboarding catalogue of suggested feeds as swipeable tabs, one per category.
 * onCreateView picks a French or a default table of feeds by device language. It then builds one
 * FeedsListFragment page for each title from feedsTabs, passing the tab index and the matching row
 * of the table. A SmartTabLayout bound to the ViewPager shows the titles, and onDestroy drops the
 * view and detaches the adapter.
 */
package app.onboarding;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import fr.dalrovel.feedup.R;

import java.util.Locale;

public class FeedsFragment
extends Fragment {
    /**
     * One row per tab, in the same order as feedsTabs; each entry holds a name, a URL and a
     * description joined by "&spliters;".
     */
    public String[][] websites_data;
    public ViewPager viewPager;
    public View root;

    /**
     * Tab titles as string resource ids. Each title's index is also its row index into
     * websites_data, so the table needs at least as many rows as there are titles, and in the same
     * order.
     */
    public static int[] feedsTabs() {
        return new int[]{R.string.activities, R.string.technology, R.string.sport, R.string.cinema, R.string.music};
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        this.root = inflater.inflate(R.layout.fragment_feeds, viewGroup, false);
        // Only the language code is compared, so every French locale, whatever its country, gets
        // the French table and every other language gets the English one. Both tables have five
        // rows holding 4, 4, 6, 4 and 2 entries.
        this.websites_data = Locale.getDefault().getLanguage().equals("fr") ? new String[][]{{"20 Minutes&spliters;https://www.20minutes.fr/rss/une.xml&spliters;20 Minutes, information en continu, actualités, politique, sport…", "Le Figaro&spliters;https://www.lefigaro.fr/rss/figaro_actualites.xml&spliters;Le Figaro - Actualité en direct et informations en continu", "Le Monde&spliters;https://www.lemonde.fr/rss/une.xml&spliters;Le Monde.fr - Actualités et Infos en France et dans le monde", "Le Point&spliters;https://www.lepoint.fr/rss.xml&spliters;Le Point – Actualité Politique, Monde, France, Économie, High-Tech, Culture"}, {"Clubic&spliters;https://www.clubic.com/feed/news.rss&spliters;Site web d'actualité informatique", "Frandroid&spliters;https://feeds.feedburner.com/frandroid&spliters;Frandroid – La référence tech pour s’informer, comparer et bien acheter", "01net&spliters;https://www.01net.com/rss/actus.xml&spliters;Flux toutes les actualités - 01net", "Hitek&spliters;https://hitek.fr/rss&spliters;Hitek : actualité geek et tests high tech"}, {"L'Équipe&spliters;https://www.lequipe.fr/Xml/actu_rss.xml&spliters;L'Équipe - L'actualité du sport en continu.", "Sports.fr&spliters;https://www.sports.fr/feed&spliters;Sports.fr - Toute l'actualité sportive : football, basket, nba, rugby, tennis...", "Sport 365&spliters;https://www.sport365.fr/rss/filinfo.xml&spliters;Sport 365 - En direct, actualité sportive et résultats : football, tennis, F1, cyclisme", "Eurosport&spliters;https://eurosport.fr/rss.xml&spliters;Jeux Olympiques Tokyo 2020 - Infos, vidéos, résultats et programme", "Mediasportif&spliters;https://www.mediasportif.fr/feed/&spliters;MediaSportif : L'actualité média du sport", "Yahoo Sport&spliters;https://fr.sports.yahoo.com/rss/&spliters;Yahoo Sport : toute l'actualité du sport 24h/24, 7 jours sur 7"}, {"Allociné actualités&spliters;http://rss.allocine.fr/ac/actualites/cine&spliters;AlloCiné : Cinéma, Séries TV, BO de films et séries, Vidéos, DVD et VOD", "Allociné bandes-annonces&spliters;https://rss.allocine.fr/bandesannonces/ipod&spliters;AlloCiné : Bandes-annonces des derniers film sortis au cinéma", "CinéSéries&spliters;https://www.commeaucinema.com/rssfile.php&spliters;CinéSéries : Cinéma, Séries TV, BA, News, Critiques et Séances", "CineNews&spliters;https://feeds.cinenews.be/CinenewsbeNewsFR&spliters;CineNews.be : Actualité cinéma"}, {"RollingStone&spliters;https://www.rollingstone.fr/feed/&spliters;Musique, Culture, Politique, Société, toute l'actualité passée au crible par la rédaction de Rolling Stone Magazine", "Les Inrockuptibles&spliters;https://www.lesinrocks.com/musique/feed/&spliters;Actualité Culture: Musique, Cinéma, Séries - Les Inrockuptibles"}} : new String[][]{{"CNN.com&spliters;http://rss.cnn.com/rss/cnn_topstories.rss&spliters;CNN International - Breaking News, US News, World News and Video", "NY Post&spliters;https://nypost.com/feed/&spliters;New York Post is your source for breaking news", "Huffpost.com&spliters;https://www.huffpost.com/section/front-page/feed?x=1&spliters;HuffPost - Breaking News, U.S. and World News | HuffPost", "Fox News&spliters;http://feeds.foxnews.com/foxnews/latest&spliters;Fox News - Breaking News Updates | Latest News Headlines | Photos & News Videos"}, {"Techmeme&spliters;https://www.techmeme.com/feed.xml?x=1&spliters;The essential tech news of the moment.", "Ars Technica&spliters;http://feeds.arstechnica.com/arstechnica/technology-lab&spliters;Ars Technica is a source for technology news, tech policy analysis, breakdowns of the latest scientific advancements", "The Verge&spliters;https://www.theverge.com/rss/index.xml&spliters;The Verge covers the intersection of technology, science, art, and culture.", "WIRED Magazine&spliters;https://www.wired.com/feed/rss&spliters;WIRED is where tomorrow is realized. You'll get the latest in tech news, science, business, gear, security, and geek culture."}, {"Sporting News&spliters;http://www.sportingnews.com/us/rss&spliters;The latest sports news, video, analysis, scores and better info.", "Sky Sports&spliters;https://www.skysports.com/rss/12040&spliters;Follow us to keep up with the news on Football, Golf, Rugby, Cricket, Tennis, F1, Boxing and more from Sky Sports.", "SB Nation&spliters;https://www.sbnation.com/rss&spliters; SB Nation is the largest independent sports media brand, consisting of SBNation.com", "Deadspin&spliters;https://deadspin.com/rss&spliters;Deadspin brings you the latest sports news, stories, videos, and more.", "FOX Sports Digital&spliters;https://api.foxsports.com/v1/rss&spliters;FOX SPORTS RSS FEEDS FOXSports.com offers the ability to subscribe to feeds based on individual interests. If you're a die-hard sports fan who doesn't want", "ESPN: Serving sports fans. Anytime. Anywhere.&spliters;https://www.espn.com/espn/rss/news&spliters;Visit ESPN to get up-to-the-minute sports news coverage, scores, highlights and commentary for NFL, MLB, NBA, College Football, NCAA Basketball and more."}, {"Movieweb: Movie News, Movie Trailers, New Movies, Movie Reviews&spliters;http://feeds.feedburner.com/movieweb_news&spliters;The latest movie news, movie trailers, new movies from 2021 movies releases and more.", "Movie reviews and ratings by Film Critic Roger Ebert | Roger Ebert&spliters;https://www.rogerebert.com/feed&spliters;Movie reviews and ratings by Film Critic Roger Ebert | Roger Ebert", "Little White Lies - Movie Reviews and Articles&spliters;https://lwlies.com/feed/&spliters;We love Movies. Subscribe to our magazine.", "New Movies, TV Shows | Celebrity News & Gossip | CINEMABLEND&spliters;https://feeds.feedburner.com/cinemablendallthing&spliters;CINEMABLEND is the go-to-source for today's information and updates on new movies, tv shows, games and celebrity news and gossip."}, {"New Music Releases - Consequence of Sound&spliters;https://consequenceofsound.net/category/new-music/feed/&spliters;Each day, Consequence of Sound's New Music team highlights the best new releases in alternative, indie, rock, hip-hop, electronic, and beyond.", "Alternative Press Magazine | The Latest Alternative Music News&spliters;https://www.altpress.com/feed/&spliters;Alternative Press Magazine is the leader in alternative culture news. We've got it all here - from new music releases, to exclusive artist merchandise."}};
        this.viewPager = this.root.findViewById(R.id.feeds_viewpager);
        SmartTabLayout smartTabLayout = this.root.findViewById(R.id.feeds_tabs);
        // Page list built with this fragment's context; each item pairs a title with
        // FeedsListFragment and its arguments.
        FragmentPagerItems tabs = new FragmentPagerItems(this.getContext());
        // tabPos counts pages in step with the titles; for example, the third title, sport, gets
        // tab 2 and websites_data[2].
        int tabPos = 0;
        for (int title : FeedsFragment.feedsTabs()) {
            String _title = this.getString(title);
            Bundle args = new Bundle();
            args.putInt("tab", tabPos);
            // The row is passed as a String array argument; a title without a matching row would
            // throw ArrayIndexOutOfBoundsException here.
            args.putStringArray("array", this.websites_data[tabPos]);
            // 1.0f is the page width factor, so each page fills the whole pager.
            tabs.add(FragmentPagerItem.of(_title, 1.0f, FeedsListFragment.class, args));
            ++tabPos;
        }
        // The child fragment manager makes the pages belong to this fragment, so they are torn
        // down with it.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(this.getChildFragmentManager(), tabs);
        this.viewPager.setAdapter(adapter);
        // Bound after the adapter is set, so the tab strip can read the page titles from it.
        smartTabLayout.setViewPager(this.viewPager);
        return this.root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping root and detaching the adapter lets the view tree and pages be released once
        // the fragment is destroyed; viewPager must already have been set by onCreateView when
        // this runs.
        this.root = null;
        this.viewPager.setAdapter(null);
    }
}
