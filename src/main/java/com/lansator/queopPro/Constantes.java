package com.lansator.queopPro;

/**
 * Every field is public, static and not final, so any class can reassign it at runtime and later
 * readers see the new value.
 */
public class Constantes {
    public static String dbQueopSQLite = "queop.db";
    public static String urlHome = "https://qr.encuestas.example/";
    /**
     * The URLs built from urlHome are computed once when the class loads, so changing urlHome
     * later leaves these four URLs unchanged.
     */
    public static String urlWSDLJSON = urlHome + "services/wsdl.php";
    public static String dirImgBienvenida = urlHome + "services/img_bienvenida/";
    public static String dirImgLayout = urlHome + "services/img_layout/";
    public static String urlActualizaAppJson = urlHome + "versionAppPro.json";
    public static String urlGooglePlay = "https://play.google.com/store/apps/details?id=com.lansator.queopPro";

    public static String medio = "";

    public static int opcion4carasAcido_1 = 1;
    public static int opcion4carasAcido_2 = 2;
    public static int opcion4carasAcido_3 = 3;
    public static int opcion4carasAcido_4 = 4;
    /**
     * These values only mean something inside their own group: opcionNormal and opcionFelicitacion
     * are both 1, and opcionAlegre and opcionSugerencia are both 2.
     */
    public static int opcionAlegre = 2;
    public static int opcionNormal = 1;
    public static int opcionTriste = 0;
    public static int opcionFelicitacion = 1;
    public static int opcionSugerencia = 2;
    public static int opcionReclamo = 3;

    public static int tamanoLetraListadoEncuesta = 25;

    public static int opcionHombre = 1;
    public static int opcionMujer = 2;

    public static String opcionMinsur = "Trabajador de Empresa Cliente";
    public static String opcionContratista = "Trabajador de Empresa Contratista";
    public static String btnSiAcepto = "si";
    public static String btnNoAcepto = "no";

    public static int idPreguntaTextoPromociones = 1449;
    public static int idPreguntaIconosPromociones = 1448;

    public static int timeoutConection = 60;

    public static int dbVersion = 17;
    public static int maxIntentosTimeoutSubirDatos = 3;

    public static int resubirEncuestaDelay = 10000*60;

    public static int reiniciarWifiDelay = 15000*60;

    public static int keepAliveDelay = 10000*60;
    public static int resubirRespuestaDelay = 2000*60;

    public static String fileIdentificador = "id.queop";
    public static String fileLoginTemp = "login.temp";
    public static String fileHashTemp = "hash.temp";

    public static boolean resubirRespuestaEnabled = true;

    public static boolean fullScreenEnabled = true;

    public static int idInstanciaLaFete = 673;
    public static int idInstanciaCassis = 708;
    public static int idInstanciaConsalud = 744;
    public static int idInstanciaAllEnergia = 2015;
    public static String strInstanciasPesco = "1896,1915,2019";
    public static String strInstanciasPescoCR = "1915,2019";

    public static String etiquetaWakeUp = "etiqueta";

    public static String PREF_KIOSK_MODE = "pref_kiosk_mode";

    public static String PREF_SUPER_FULLSCREEN = "pref_super_fullscreen";

    public static String PREF_MODO_SERVICIO = "pref_modo_servicio";
    public static int SERVICE_MODO_NORMAL=1;
    public static int SERVICE_MODO_FULLSCREEN=2;
    public static int SERVICE_MODO_SIN_CAMBIO=3;
}
