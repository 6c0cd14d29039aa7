/*
 * Feeds a list of companies to a ListView as two-line rows, the name on the first line and the
 * first offer's title on the second. The list is held by reference, and updateResults swaps it for
 * a new one and asks the view to redraw. Rows are recycled through convertView.
 */
package com.zaldarex.beblue.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldarex.beblue.model.Empresas;

import java.util.List;

/** Uma linha por empresa: o nome e o título da sua primeira oferta. */
public class LocalAdapter extends BaseAdapter {

    private Context context;
    /**
     * Not copied: later changes to this list show up on the next redraw.
     */
    private List<Empresas> locais;

    public LocalAdapter(Context context, List<Empresas> locais) {
        this.context = context;
        this.locais = locais;
    }

    public void updateResults(List<Empresas> locais) {
        this.locais = locais;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locais.size();
    }

    @Override
    public Object getItem(int position) {
        return locais.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids do not follow a company across updateResults.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has both text views, so only a new row is inflated.
        View linha = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // Each company needs at least one offer, since only index 0 is read; an empty offer list
        // makes get(0) throw.
        Empresas empresa = locais.get(position);
        ((TextView) linha.findViewById(android.R.id.text1)).setText(empresa.getNomeFantasia());
        ((TextView) linha.findViewById(android.R.id.text2)).setText(empresa.getOfertas().get(0).getOfe_titulo());
        return linha;
    }
}
