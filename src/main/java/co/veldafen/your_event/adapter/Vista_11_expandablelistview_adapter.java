/*
 * Shows an event's activities as expandable groups, each with exactly one child row of four
 * actions: audio, summary, survey and questions. Each group is a list of strings: the name at
 * index 0, the time text at 1, a live flag at 2 and the activity id as decimal text at 3.
 * getGroupView binds the header and colors the row unless index 2 is "no". getChildView reads
 * listEstados at the same group position: a false entry makes every tap show a no-access toast,
 * and a true entry makes each action replace content_navigation with a fragment on the back stack.
 * onGroupExpanded collapses the previously expanded group, so at most one stays open through this
 * path.
 */
package co.veldafen.your_event.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import co.veldafen.your_event.R;
import co.veldafen.your_event.Streaming_audio;
import co.veldafen.your_event.Vista_13_Preguntas;
import co.veldafen.your_event.Vista_14_Encuestas;
import co.veldafen.your_event.Vista_18_Resumen;
import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.utility.Utility;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class Vista_11_expandablelistview_adapter extends BaseExpandableListAdapter{

    private String nombreEvento;
    private Context context;
    /**
     * One inner list per group, indexed by group position; getGroupView reads indexes 0 to 2 and
     * the child handlers parse index 3 with Integer.parseInt, so a missing or non-numeric entry
     * throws when an action is tapped.
     */
    private List<List<String>> listDataHeader;
    private ExpandableListView listView;
    /**
     * Holds -1 until the first expansion, then the position most recently expanded; read and
     * updated only by onGroupExpanded.
     */
    private int lastExpandedGroupPosition = -1;
    /**
     * One access flag per group, read by getChildView with the same position as listDataHeader, so
     * it needs an entry for every group.
     */
    private List<Boolean> listEstados;
    FragmentManager fragmentManager;
    private int id_evento;
    /**
     * Passed to the audio, survey and summary fragments through a Serializable cast, which throws
     * ClassCastException if the list's runtime class does not implement Serializable.
     */
    private List<Patrocinador> listPatrocinadores;
    private String nombre;
    private String url_audio;
    private List<Integer> id_actividad;

    /**
     * Keeps the caller's list references rather than copies, so listDataHeader and listEstados
     * must stay aligned by group position as long as the adapter is in use.
     */
    public Vista_11_expandablelistview_adapter(String url_audio, Context _context, List<List<String>> _listDataHeaders, ExpandableListView listView, List<Boolean> listEstados, FragmentManager manager, int id_evento, List<Patrocinador> patrocinadores, String nombre, List<Integer> id_actividad) {
        super();
        this.context = _context;
        this.listDataHeader = _listDataHeaders;
        this.listView = listView;
        this.listEstados= listEstados;
        this.fragmentManager = manager;
        this.id_evento = id_evento;
        this.listPatrocinadores = patrocinadores;
        this.nombre = nombre;
        this.url_audio = url_audio;
        this.id_actividad = id_actividad;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;

        // A view is reused only if its tag is a ViewHolder; otherwise a fresh row is inflated and
        // its buttons are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vista_11_list_item, null);

            mViewHolder = new ViewHolder();
            mViewHolder.audio = (ImageButton) convertView.findViewById(R.id.vista_11_audio);
            mViewHolder.resumen = (ImageButton) convertView.findViewById(R.id.vista_11_resumen);
            mViewHolder.encuesta = (ImageButton) convertView.findViewById(R.id.vista_11_encuesta);
            mViewHolder.preguntas = (ImageButton) convertView.findViewById(R.id.vista_11_preguntas);

            Utility.loadFont(convertView, context);

            convertView.setTag(mViewHolder);
        }

        // Listeners are set on every bind, not only on inflation, because a recycled row may have
        // been bound for a group with the other access state. In the locked case the buttons stay
        // enabled so a tap shows the toast, and the row-wide listener also covers taps outside the
        // buttons.
        if (!listEstados.get(groupPosition)){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            mViewHolder.audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            convertView.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            mViewHolder.encuesta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            convertView.findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            mViewHolder.preguntas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            convertView.findViewById(R.id.ll3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            mViewHolder.resumen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
            convertView.findViewById(R.id.ll4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toasty.error(context, context.getString(R.string.no_acceder)).show();
                }
            });
        }else{

            // Each action is wired twice, on the button and on its layout, so both the icon and
            // its area respond. The row-wide no-access listener of a locked row is dropped.
            convertView.setOnClickListener(null);
            // Setting a null listener leaves the row clickable from an earlier locked bind, so
            // clickability is reset here as well.
            convertView.setClickable(false);
            mViewHolder.audio.setEnabled(true);
            mViewHolder.resumen.setEnabled(true);
            mViewHolder.encuesta.setEnabled(true);
            mViewHolder.preguntas.setEnabled(true);

            // Unlike the other three actions, this one carries no activity id; every group opens
            // the same url_audio with the sponsor list.
            mViewHolder.audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Streaming_audio streaming_audio = new Streaming_audio();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("patrocinadores", (java.io.Serializable) listPatrocinadores);
                    bundle.putString("url_audio", url_audio);
                    streaming_audio.setArguments(bundle);
                    // A fragment not yet added has a null tag, so the transaction is tagged null;
                    // the back stack entry lets Back return to this list.
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, streaming_audio, streaming_audio.getTag())
                            .addToBackStack(null).commit();
                }
            });
            convertView.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Streaming_audio streaming_audio = new Streaming_audio();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("patrocinadores", (java.io.Serializable) listPatrocinadores);
                    bundle.putString("url_audio", url_audio);
                    streaming_audio.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, streaming_audio, streaming_audio.getTag())
                            .addToBackStack(null).commit();
                }
            });
            // The survey gets the activity id of the group this row was bound for, through the
            // captured final groupPosition, read at tap time rather than at bind time.
            mViewHolder.encuesta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vista_14_Encuestas fragment = new Vista_14_Encuestas();
                    Bundle bundle = new Bundle();
                    // For a group of ["Talk", "10:00", "no", "42"] the bundle gets id_actividad =
                    // 42; an entry like "42a" throws NumberFormatException here.
                    bundle.putInt("id_actividad", Integer.parseInt(listDataHeader.get(groupPosition).get(3)));
                    bundle.putSerializable("patrocinadores", (java.io.Serializable) listPatrocinadores);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null).commit();
                }
            });
            convertView.findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vista_14_Encuestas fragment = new Vista_14_Encuestas();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_actividad", Integer.parseInt(listDataHeader.get(groupPosition).get(3)));
                    bundle.putSerializable("patrocinadores", (java.io.Serializable) listPatrocinadores);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null).commit();
                }
            });
            // Questions get the event id instead of the sponsor list, next to the activity id
            // parsed the same way.
            mViewHolder.preguntas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vista_13_Preguntas fragment = new Vista_13_Preguntas();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_actividad", Integer.parseInt(listDataHeader.get(groupPosition).get(3)));
                    bundle.putInt("id_evento", id_evento);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null).commit();
                }
            });
            convertView.findViewById(R.id.ll3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vista_13_Preguntas fragment = new Vista_13_Preguntas();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_actividad", Integer.parseInt(listDataHeader.get(groupPosition).get(3)));
                    bundle.putInt("id_evento", id_evento);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null).commit();
                }
            });
            // Summary builds the same bundle as the survey, activity id plus sponsors, but opens
            // Vista_18_Resumen.
            mViewHolder.resumen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vista_18_Resumen fragment = new Vista_18_Resumen();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_actividad", Integer.parseInt(listDataHeader.get(groupPosition).get(3)));
                    bundle.putSerializable("patrocinadores", (java.io.Serializable) listPatrocinadores);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null).commit();
                }
            });
            convertView.findViewById(R.id.ll4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vista_18_Resumen fragment = new Vista_18_Resumen();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_actividad", Integer.parseInt(listDataHeader.get(groupPosition).get(3)));
                    bundle.putSerializable("patrocinadores", (java.io.Serializable) listPatrocinadores);
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null).commit();
                }
            });
        }
        // The one-second flip runs on every bind, so it replays each time a group is expanded or
        // its child row is recycled.
        YoYo.with(Techniques.FlipInX)
                .duration(1000)
                .playOn(convertView);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the action row, whatever its data.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the inner string list, which getGroupView casts back to List<String>.
        return listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds reports them as not stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Unchecked cast; it holds because getGroup returns the inner List<String> of
        // listDataHeader.
        List<String> dato = (List<String>) getGroup(groupPosition);

        final ViewHolder mViewHolder;

        // The header layout has no buttons, so only the three header fields of the shared
        // ViewHolder are filled here.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.vista_11_list_header, null);
            mViewHolder = new ViewHolder();
            mViewHolder.nombre_actividad = (TextView) convertView
                    .findViewById(R.id.vista_11_textView_nombreActividad);
            mViewHolder.fecha_actividad = (TextView) convertView
                    .findViewById(R.id.vista_11_textView_hora);
            mViewHolder.fondo = (LinearLayout) convertView
                    .findViewById(R.id.vista_11_linear);

            Utility.loadFont(convertView, context);
            convertView.setTag(mViewHolder);
        }

        mViewHolder.nombre_actividad.setText(dato.get(0));
        mViewHolder.fecha_actividad.setText(dato.get(1));
        // The background is set in both branches so a recycled header does not keep the previous
        // group's color; any value other than exactly "no" gets the live color, and a null entry
        // throws NullPointerException.
        if (dato.get(2).equals("no")) {
            mViewHolder.fondo.setBackgroundColor(Color.TRANSPARENT);
        }else{
            mViewHolder.fondo.setBackgroundColor(context.getResources().getColor(R.color.vista_11_envivo));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the action row receive clicks from the list.
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition){
        // Example: expanding group 2 first calls collapseGroup(-1) and records 2; expanding 5 then
        // collapses 2 and records 5. Re-expanding the recorded group after collapsing it by hand
        // skips the collapse.
        if (groupPosition != lastExpandedGroupPosition){
            listView.collapseGroup(lastExpandedGroupPosition);
        }
        super.onGroupExpanded(groupPosition);
        lastExpandedGroupPosition = groupPosition;
    }

    /**
     * Shared by both row kinds: header views fill nombre_actividad, fecha_actividad and fondo,
     * child rows fill the four buttons, and the other fields stay null.
     */
    static class ViewHolder {
        TextView nombre_actividad;
        TextView fecha_actividad;
        LinearLayout fondo;
        ImageButton audio, resumen, encuesta, preguntas;
    }
}
