package com.lansator.queopPro;

/**
 * The type of a customer's comment, with the values of Constantes.opcionFelicitacion,
 * opcionSugerencia and opcionReclamo; Ninguno for no comment.
 */
public enum TipoComentario {
    Ninguno, Felicitacion, Sugerencia, Reclamo;

    public static TipoComentario fromInt(int tipo) {
        if (tipo == Constantes.opcionFelicitacion) {
            return Felicitacion;
        } else if (tipo == Constantes.opcionSugerencia) {
            return Sugerencia;
        } else if (tipo == Constantes.opcionReclamo) {
            return Reclamo;
        }
        return Ninguno;
    }
}
