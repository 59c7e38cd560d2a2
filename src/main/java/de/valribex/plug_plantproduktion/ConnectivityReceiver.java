package de.valribex.plug_plantproduktion;

/**
 * Type of the fragments' ConRec field, which nothing sets or reads.
 */
public class ConnectivityReceiver {
}
