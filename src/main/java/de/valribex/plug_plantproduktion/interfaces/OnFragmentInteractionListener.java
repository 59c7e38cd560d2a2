/*
 * Callback contract: implementers receive one Integer action code through a single method.
 */
package de.valribex.plug_plantproduktion.interfaces;

public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Integer action);
}
