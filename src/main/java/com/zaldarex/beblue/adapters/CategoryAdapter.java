/*
 * Binds categories to the platform's checkable multiple-choice rows, showing each one's name; the
 * checked state itself is held by the ListView, not by this adapter.
 */
package com.zaldarex.beblue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldarex.beblue.model.Categoria;

import java.util.List;

/** Uma linha marcável por categoria, com o seu nome. */
public class CategoryAdapter extends ArrayAdapter<Categoria> {

    public CategoryAdapter(Context context, List<Categoria> categorias) {
        super(context, android.R.layout.simple_list_item_multiple_choice, categorias);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock row is a single CheckedTextView; super builds or recycles it and fills it from
        // toString(), and the next line then replaces that text with the name.
        TextView linha = (TextView) super.getView(position, convertView, parent);
        linha.setText(getItem(position).getNome());
        return linha;
    }
}
