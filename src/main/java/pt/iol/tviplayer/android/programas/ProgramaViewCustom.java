/*
 * Abstract fragment base for one programme's page, with a cover image, a live-broadcast card,
 * clips, and latest and popular episodes, all loaded through asynchronous service requests.
 * initFragment inflates the layout, reads the programme from the arguments and sizes the cover.
 * onActivityCreated then either queries the current broadcasts or moves straight on, and the clips
 * request is always made next; the clips callback then loads the latest episodes or reports
 * missing rights. Subclasses get results through the abstract callbacks and supply device width
 * and cover layout. Page counters and the single isOldRefresh flag are shared state across these
 * callbacks.
 */
package pt.iol.tviplayer.android.programas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.listeners.VideosListener;
import pt.iol.iolservice2.android.listeners.tvi.EmissoesListener;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.CanalEmissao;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.PlayerActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.model.ItemProgramaView;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.Utils;

/**
 * Subclasses implement the abstract result callbacks and layout hooks; the concrete methods here
 * issue the requests and call those hooks back in a fixed order.
 */
public abstract class ProgramaViewCustom extends Fragment {

    protected IOLService2Volley service;
    protected CustomActivity activity;
    protected ImageLoader imageLoader;
    protected View view;
    protected boolean isTabletFull;

    protected Programa programa;
    /**
     * Set by the first-page callbacks, so each reads false until its request has answered with at
     * least one video.
     */
    private boolean containsEpisodios;
    private boolean containsClips;
    protected Emissao emissaoDireto;
    /**
     * Cover height after a density-dependent offset is subtracted; it sizes the blank spacer and
     * the phone live card, and stays 0 when the programme has no cover.
     */
    private int cardHeight;

    /**
     * Next page to request for each list; a value of 0 marks that a paging request came back
     * empty, and only a fresh first-page load resets it.
     */
    private int paginaUltimos = 1;
    private int paginaClips = 1;
    /**
     * One guard for both clip and episode paging, so only one older-page request of either kind
     * can be pending at a time.
     */
    private boolean isOldRefresh;

    protected boolean isFilme;

    /**
     * Must run before anything else, since every request and view method reads activity, service
     * and programa from here; the host must be a CustomActivity and the arguments must hold a
     * Programa under "PROGRAMA".
     */
    public void initFragment(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.programaview, container, false);
        activity = (CustomActivity) getActivity();
        service = activity.getService();
        imageLoader = activity.getImageLoader();
        isTabletFull = activity.isTabletMode();

        programa = (Programa) getArguments().getSerializable("PROGRAMA");
        final Programa.Categoria categoria = programa.getCategoria();
        // A missing category counts as not a film.
        isFilme = categoria == null? false : categoria.equals(Programa.Categoria.FILME);

        setCapaPrograma();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared image loader and service caches and unbinds drawables so the released
        // page keeps no bitmaps alive.
        activity.clearImageLoader();
        activity.getService().clearCache();
        Utils.unbindDrawables(view);
        System.gc();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without live rights, getEmissaoDireto gets the current emissaoDireto field, which stays
        // null unless something sets it, and no broadcast query is sent; either way clips load
        // next.
        if (programa.liveHasRights())
            getDireto();
        else {
            getEmissaoDireto(emissaoDireto);
            getClips();
        }
    }

    /**
     * Maps the selected tab to a screen, with null meaning the programme page itself; a type not
     * listed leaves screen null and it is still sent.
     */
    public void sendAnalytics(ItemProgramaView.Tipo tipoSelecionado) {

        Analytics.Screen screen = null;
        if(tipoSelecionado == null)
            screen = Analytics.Screen.PROGRAMA;
        else if (tipoSelecionado.equals(ItemProgramaView.Tipo.EPISODIO_ULTIMOS))
            screen = Analytics.Screen.EPISODIOS;
        else if (tipoSelecionado.equals(ItemProgramaView.Tipo.EPISODIO_POPULARES))
            screen = Analytics.Screen.POPULARES;
        else if (tipoSelecionado.equals(ItemProgramaView.Tipo.CLIPS))
            screen = Analytics.Screen.CLIPES;
        else if (tipoSelecionado.equals(ItemProgramaView.Tipo.SOBRE))
            screen = Analytics.Screen.INFO;

        Analytics.sendScreen(screen, "- " + programa.getTitulo(), activity);
    }

    private void setCapaPrograma() {
        if (programa.containsCapa()) {
            ImageView capa = (ImageView) view.findViewById(R.id.pv_capa);
            int width = getWidthDevice();
            // 16:9 height from device width, using integer division: a width of 1080 gives 9720 /
            // 16 = 607.
            cardHeight = width * 9 / 16;
            // The view gets the full 16:9 height; only the stored cardHeight is reduced below.
            setCardHeight(capa, cardHeight);
            imageLoader.displayImage(
                    IOLService2Volley.getImageUrl(activity, programa.getCapa().getCaminhoAbsoluto(), width),
                    capa, new DisplayImageOptions.Builder()
                            .showStubImage(R.drawable.cinza_escuro)
                            .showImageForEmptyUri(R.drawable.cinza_escuro)
                            .showImageOnFail(R.drawable.cinza_escuro)
                            .cacheInMemory(true).cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build());
            final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // density times 160 gives a dpi-like figure, for example 2.0 becomes 320.
            final int density = (int)(metrics.density * 160f);
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    // High density subtracts a fixed 72 pixels instead of a scaled amount.
                    cardHeight = cardHeight - 72;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    // Scaled offset of 128 at 320 dpi: 320*128/320 = 128, so a 607 card becomes
                    // 479; medium density gives 64 and a density of 3.0 gives 192.
                    cardHeight = cardHeight - density*128/320;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                default:
                    cardHeight = cardHeight - density*128/320;
                    break;
            }
        }
    }

    public boolean containsEpisodios() {
        return containsEpisodios;
    }

    public boolean containsClips() {
        return containsClips;
    }

    public void onEpisodioClick(Video v) {
        // A null video is ignored; premium videos still get the programme attached but are not
        // opened.
        if(v != null) {
            v.setPrograma(programa);
            if(!v.isPremium())
                Utils.startFragmentVideo(activity, v);
        }
    }

    public abstract void getEmissaoDireto(Emissao emissao);

    public abstract void getEpisodiosUltimos(List<Video> videos);
    public abstract void getOldEpisodiosUltimos(List<Video> videos);

    public abstract void getEpisodiosPopulares(List<Video> videos);

    public abstract void getClips(List<Video> videos);
    public abstract void getOldClips(List<Video> videos);


    public abstract void beforeGetClips();
    public abstract void beforeGetEpisodiosUltimos();
    public abstract void beforeGetEpisodiosPopulares();
    public abstract void setCardHeight(ImageView capa, int height);
    public abstract int getWidthDevice();
    public abstract void setSemDireitos();

    public void getDireto() {
        // Query for the broadcasts on air now, with dataLE("agora") and dataFim GE agora, ordered
        // by channel, restricted below to the known live channels.
        final URLService url = new URLService(activity, "tv.Emissao");
        url.dataLE("agora");
        url.campo("dataFim", "GE::agora");
        url.ordenar("canal");
        url.campo("programa", false);
        url.campo("canal", false);
        final List<CanalEmissao> canaisLive = Utils.getCanaisLive();
        if (canaisLive != null && !canaisLive.isEmpty()) {
            String canaisUrl = "";
            final int size = canaisLive.size();
            // Joins the channel ids with "|", so ids A and B give "A|B"; without a live channel
            // list no channel filter is added.
            for (int i = 0; i < size; i++) {
                final CanalEmissao c = canaisLive.get(i);
                canaisUrl += c.getIdCanal();
                if (i < size - 1)
                    canaisUrl += "|";
            }
            url.campo("canal", canaisUrl);
        }
        service.addRequest(url, new EmissoesListener() {
            @Override
            public void getList(List<Emissao> emissoes) {
                if (emissoes != null && !emissoes.isEmpty()) {
                    // Takes the first broadcast whose programme equals this one and retitles that
                    // programme with the "now live" string for display.
                    for (final Emissao e : emissoes) {
                        if (e.getPrograma().equals(programa)) {
                            e.getPrograma().setTitulo(activity.getString(R.string.agoraemdireto));
                            emissaoDireto = e;
                            break;
                        }
                    }
                }
                // Runs whether or not a match was found, even for a null or empty list, so the
                // clip chain always continues.
                getEmissaoDireto(emissaoDireto);
                getClips();
            }
        });
    }

    /**
     * First page of latest episodes: 16 videos per page, newest season first, restricted to the
     * programaintegra tag, and fetching page paginaUltimos.
     */
    private URLService getURLUltimos() {
        final URLService s = new URLService(activity, "Multimedia");
        s.tipoMultimedia("VIDEO");
        s.quantidade(16);
        s.campo("programa.id", programa.getId());
        s.ordenarDesc("temporada.numero");
        s.ordenar(false);
        s.ctag("programaintegra");
        s.campo("programa", false);
        s.pagina(paginaUltimos);
        s.atualizar("episodio");
        s.campo("_publicados", "true");
        final String[] ignorar = {"caminhoAbsoluto", "visitas", "nomeOriginal", "palavrasChave", "programa"};
        s.ignorar(ignorar);
        // Programmes that hide episode numbers also drop palavraChaveControlo from the response.
        if (!programa.showNumeroEpisodio())
            s.ignorar("palavraChaveControlo");
        return s;
    }

    public void getEpisodiosUltimos() {
        beforeGetEpisodiosUltimos();
        // Resets paging so this always loads page 1; the callback then advances to 2 even when the
        // result is empty.
        paginaUltimos = 1;
        service.addRequest(getURLUltimos(), new VideosListener() {
            @Override
            public void getList(List<Video> result) {
                paginaUltimos++;
                containsEpisodios = result != null && !result.isEmpty();
                // Exclusive programmes mark each returned video as exclusive before it reaches the
                // subclass.
                if(containsEpisodios && programa.isExclusivo())
                    for(final Video v : result) v.setExclusivo(true);
                getEpisodiosUltimos(result);
            }
        });
    }

    public void getOldEpisodiosUltimos() {
        // Skips the request while another older-page load is pending or after paging reached its
        // end at 0.
        if (!isOldRefresh && paginaUltimos >= 1) {
            isOldRefresh = true;
            service.addRequest(getURLUltimos(), new VideosListener() {
                @Override
                public void getList(List<Video> result) {
                    if (result != null && !result.isEmpty()) {
                        paginaUltimos++;
                        if(programa.isExclusivo())
                            for(final Video v : result) v.setExclusivo(true);
                    } else // nao ha mais episodios
                        paginaUltimos = 0;
                    getOldEpisodiosUltimos(result);
                    // The flag is cleared only after the subclass has received the page.
                    isOldRefresh = false;
                }
            });
        }
    }

    private URLService getURLPopulares() {
        final URLService s = new URLService(activity, "Multimedia");
        // Popular videos use the service's preset popular query and are not paged.
        s.setURLPopularesProgramas();
        s.campo("programa.id", programa.getId());
        final String[] ignorar = {"visitas", "nomeOriginal", "palavrasChave", "programa"};
        s.ignorar(ignorar);
        return s;
    }

    public void getPopulares() {
        beforeGetEpisodiosPopulares();
        service.addRequest(getURLPopulares(), new VideosListener() {
            @Override
            public void getList(List<Video> result) {
                if(result != null && !result.isEmpty() && programa.isExclusivo())
                    for(final Video v : result) v.setExclusivo(true);
                getEpisodiosPopulares(result);
            }
        });
    }

    private URLService getURLClips() {
        final URLService s = new URLService(activity, "Multimedia");
        s.tipoMultimedia("VIDEO");
        s.quantidade(16);
        s.campo("programa.id", programa.getId());
        s.ordenar("-data");
        // Clips use the ctag filter "NE::programaintegra", whereas the latest-episodes query uses
        // "programaintegra".
        s.ctag("NE::programaintegra");
        s.pagina(paginaClips);
        s.campo("_publicados", "true");
        final String[] ignorar = {"caminhoAbsoluto", "visitas", "nomeOriginal", "programa", "tipoMime"};
        s.ignorar(ignorar);
        return s;
    }

    public void getClips() {
        beforeGetClips();
        paginaClips = 1;
        service.addRequest(getURLClips(), new VideosListener() {
            @Override
            public void getList(List<Video> result) {
                // Copies into a new list so the subclass never receives null, only an empty list.
                final List<Video> lista = new ArrayList<Video>();
                containsClips = result != null && !result.isEmpty();
                if (containsClips)
                    lista.addAll(result);

                if(programa.isExclusivo())
                    for(final Video v : lista) v.setExclusivo(true);
                paginaClips++;
                getClips(lista);
                // Episodes are only requested after clips answer; without VOD rights the subclass
                // is told instead and no episode request is made.
                if(programa.vodHasRights())
                    getEpisodiosUltimos();
                else
                    setSemDireitos();
            }
        });
    }

    public void getOldClips() {
        // Same paging rule as older episodes and the same shared flag, so older clips and older
        // episodes never load at the same time.
        if (!isOldRefresh && paginaClips >= 1) {
            isOldRefresh = true;
            service.addRequest(getURLClips(), new VideosListener() {
                @Override
                public void getList(List<Video> result) {
                    if (result != null && !result.isEmpty()) {
                        paginaClips++;
                        if(programa.isExclusivo())
                            for(final Video v : result) v.setExclusivo(true);
                    } else
                        paginaClips = 0;
                    getOldClips(result);
                    isOldRefresh = false;
                }
            });
        }
    }

    public View setBlankLine() {
        // Transparent, non-focusable list row as tall as cardHeight, so list content can start
        // below the cover; it is 0 high when there is no cover.
        final FrameLayout framebranco = new FrameLayout(activity);
        framebranco.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cardHeight));
        framebranco.setFocusable(false);
        return framebranco;
    }

    @SuppressLint("InflateParams")
    public View setDireto(final Emissao emissao) {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so list-row layout params are set by hand below.
        final View direto = inflater.inflate(R.layout.programaview_direto, null);
        direto.findViewById(R.id.pw_noar_layout).setVisibility(View.VISIBLE);
        // On phones the card takes the cover's reduced height; in full tablet mode it keeps its
        // layout size and gets bottom padding instead.
        if(!isTabletFull)
            direto.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cardHeight));
        ((TextView) direto.findViewById(R.id.pw_noar)).setTypeface(Utils.getFontNormal(activity));
        final ImageView image = ((ImageView) direto.findViewById(R.id.pw_image));

        // The channel logo is found as a drawable named after the channel label lowercased with
        // Portuguese locale rules, for example a label "TVI" looks up "tvi".
        final int id = activity.getResources().getIdentifier(emissao.getLabelCanal().toLowerCase(new Locale("pt")), "drawable",
                activity.getPackageName());
        image.setImageResource(id);
        final RoundedImageView roundimage = ((RoundedImageView) direto.findViewById(R.id.pw_roundedimage));
        roundimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundimage.setCornerRadius(10.0f);
        roundimage.setBorderWidth(0f);
        roundimage.mutateBackground(true);
        roundimage.setOval(true);
        ((LinearLayout) direto.findViewById(R.id.pw_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TVI_REALITY channel needs a logged-in user holding ROLE_NOS; no user shows
                // permissaoNOS1 and a user without the role shows permissaoNOS2.
                if (emissao.getLabelCanal().equals("TVI_REALITY")) {
                    final User u = UserService.getCurrentUser();
                    if (u != null) {
                        if (u.getRoles().contains("ROLE_NOS"))
                            abrirLiveNoAr(emissao);
                        else
                            showToast(getString(R.string.permissaoNOS2));
                    } else
                        showToast(getString(R.string.permissaoNOS1));
                } else
                    abrirLiveNoAr(emissao);
            }
        });
        if (isTabletFull)
            direto.setPadding(0, 0, 0, 10);
        return direto;
    }

    private void abrirLiveNoAr(final Emissao emissao) {
        Log.i("ProgramaView", " -- DIRETO -- ");
        // Nothing happens when no live channel list is available.
        final List<CanalEmissao> canaisLive = Utils.getCanaisLive();
        if (canaisLive != null && !canaisLive.isEmpty()) {
            final Intent intent = new Intent(activity, PlayerActivity.class);
            // If no channel id matches the broadcast's label, the player still starts, just
            // without a CANALEMISSAO extra.
            intent.putExtra("CLASSE", 1);
            for (final CanalEmissao canal : canaisLive)
                if (canal.getIdCanal().equals(emissao.getLabelCanal())) {
                    intent.putExtra("CANALEMISSAO", canal);
                    break;
                }
            activity.startActivity(intent);
        }
    }

    private void showToast(final String msg) {
        // Long toast centred on screen, created from the fragment's current activity.
        final Toast toast = Toast.makeText(this.getActivity(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
