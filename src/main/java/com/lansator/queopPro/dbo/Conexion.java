package com.lansator.queopPro.dbo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lansator.queopPro.Constantes;

/**
 * Single SQLiteOpenHelper for the app's survey database. It creates the schema, upgrades it by
 * version, and on first use per process adds any columns still missing.
 */
public class Conexion extends SQLiteOpenHelper {

	/**
	 * Raising Constantes.dbVersion is what makes the framework call onUpgrade with the stored old
	 * version. The blocks in upgradeDB go up to "< 17".
	 */
	static final int DB_VERSION = Constantes.dbVersion;

	/** 
	 * TABLE RESPUESTA
	 * COLUMNS
	 * 		idRespuesta			INT UNSIGNED Clave primaria de la respuesta
	 * 		idAsignacion		INT UNSIGNED Campaña del usuario de Queop (si es buzón debe siempre ser 0)
	 * 		idEncuesta			INT UNSIGNED Encuesta respondida
	 * 		idInstancia			INT UNSIGNED Instancia de ejecución de la encuesta (puede ser idInstancia usuario o idInstancia gerente)
	 * 		fechaRespuesta		DATETIME     Fecha de la respuesta subida automáticamente por la BBDD en el insert
	 * 		fechaSubida			DATETIME     Fecha de la respuesta subida al servidor
	 * 		latitud				DOUBLE		 Libre (si existe el servicio)
	 * 		longitud			DOUBLE		 Libre (si existe el servicio)
	 * 		comentario			TEXT		 Libre
	 * 		tipoComentario		INT UNSIGNED Libre (sería bueno tener 6 estándares Felicitación, Sugerencia, Reclamo, PromotorNPS, NeutroNPS, DetractorNPS)
	 * 		medio				VARCHAR(200) Si existen más de 1 medios hash
	 * 		idRespuestaServidor	INT UNSIGNED Respuesta generada por el servidor al hacer el PHP (Es llenado cuando sube la respuesta al servidor)
	 * 		valorNps			INT UNSIGNED Puntuación nps
	 * 		comentarioNps		TEXT Comentario gursdado por si el item es Promotor,Neutro,Detractor
	 */
	private static String crearRespuesta =  "CREATE TABLE IF NOT EXISTS `respuesta` ("
										  + "`idRespuesta` INTEGER  PRIMARY KEY AUTOINCREMENT,"
										  + "`idAsignacion` INT UNSIGNED NOT NULL ,"
										  + "`idEncuesta` INT UNSIGNED NOT NULL ,"
										  + "`idInstancia` INT UNSIGNED NOT NULL ,"
										  + "`fechaRespuesta` DATETIME NULL ,"
										  + "`fechaSubida` DATETIME NULL ,"
										  + "`latitud` DOUBLE NULL ,"
										  + "`longitud` DOUBLE NULL ,"
										  + "`comentario` TEXT NULL ,"
										  + "`tipoComentario` INT UNSIGNED NULL ,"
										  + "`medio` VARCHAR(200) NULL ,"
										  + "`idRespuestaServidor` INT UNSIGNED NULL,"
										  + "`valorNps` INT UNSIGNED NULL,"
										  + "`comentarioNps` TEXT NULL,"
										  + "`valorDc` INT UNSIGNED NULL,"
										  + "`comentarioDc` TEXT NULL,"
										  + "`respDc` INT UNSIGNED NULL,"
										  + "`respRealDc` INT UNSIGNED NULL,"
										  + "`terminos` TINYINT(1) NULL);";
	
	/** 
	 * TABLE RESPUESTAOPCION
	 * COLUMNS
	 * 		idRespuestaOpcion	INT UNSIGNED Clave primaria de la respuesta de un ítem opción
	 * 		idPregunta			INT UNSIGNED CLave foránea a la pregunta específica 
	 * 		idRespuesta			INT UNSIGNED Clave foránea a la respuesta específica
	 * 		Respuesta			INT UNSIGNED Si es pregunta dicotómica o policotómica, 
	 * 							 código de la opción seleccionada (de 1 al número de opciones)
	 * 							 Puntaje obtenido del listado (esto en caso de tratarse de una pregunta no dicotómica ni policotómica) (de 1 al tamaño del listado)
	 */
	private static String crearRespOpcion = "CREATE  TABLE IF NOT EXISTS `respuestaOpcion` ("
											+ "`idRespuestaOpcion` INTEGER  PRIMARY KEY AUTOINCREMENT ,"
											+ "`idPregunta` INT UNSIGNED NOT NULL ,"
											+ "`idRespuesta` INT NOT NULL ,"
											+ "`respuesta` INT UNSIGNED NOT NULL);";
	
	/** 
	 * TABLE RESPUESTAABIERTA
	 * COLUMNS
	 * 		idRespuestaAbierta		INT UNSIGNED Clave primaria de la respuesta de un ítem opción
	 * 		idRespuesta				INT UNSIGNED Clave foránea a la respuesta global
	 * 		idPreguntaAbierta		INT UNSIGNED Clave foránea a la pregunta específica 
	 * 		Respuesta				VARCHAR(200) Respuesta específica
	 */
	
	private static String crearRespAbierta = "CREATE  TABLE IF NOT EXISTS `respuestaAbierta` ("
											 + "`idRespuestaAbierta` INTEGER  PRIMARY KEY AUTOINCREMENT ,"
											 + "`idRespuesta` INT UNSIGNED NOT NULL ,"
											 + "`idPreguntaAbierta` INT UNSIGNED NOT NULL ,"
											 + "`respuesta` VARCHAR(200) NULL);";
	
	/** 
	 * TABLE USUARIO
	 * COLUMNS
	 * 		idUsuario				INTEGER Clave primaria del usuario
	 * 		user					VARCHAR usuario que ingresa al sistema
	 * 		pass					VARCHAR password que ingresa al sistema (seguridad de usuario, no debería ser más de 12 números o letras
	 * 										llenado desde QueopGerente/QueopAdmin)
	 * 		sucursal				VARCHAR si el usuario está asignado a una sucursal 
	 * 										(puede estar vacío o null; llenado desde QueopAdmin)
	 * 		idInstancia				INT     Es el identificador del usuario que tiene el dispositivo
	 * 										(esto se obtiene del login y jamas el usuario debe actualizarlo)
	 * 		tipoListado				INT 	tipo de lista de encuestas
	 * 										(esto se obtiene del login y jamas el usuario debe actualizarlo)
	 * 		idSucursal				INT 	id de la sucursal a la que está asignado
	 * 										(esto se obtiene del login y jamas el usuario debe actualizarlo)
	 * 		idioma           		INTEGER Identificador de idioma (esto se obtiene del login y jamas el usuario debe actualizarlo)
	 */

	private static String crearUsuario =  "CREATE  TABLE IF NOT EXISTS `usuario` ("
										+ " `idUsuario` INTEGER PRIMARY KEY AUTOINCREMENT, "
										+ "`user` VARCHAR(45) NULL , "
										+ "`pass` VARCHAR(45) NULL , "
										+ " `sucursal` VARCHAR(45) NULL , "
										+ " `idInstancia` int NULL, "
										+ " `tipoListado` INT NULL DEFAULT 0, "
										+ "`idSucursal` INT NULL DEFAULT 0, "
										+ "`idioma` INT NULL DEFAULT 0 )";

	/** 
	 * TABLE ENCUESTA
	 * COLUMNS
	 * 		idEncuesta			INT UNSIGNED Clave primaria de la encuesta
	 * 		nombre				VARCHAR(100) Nombre de la encuesta o título
	 * 		bienvenida			VARCHAR(200) Texto de bienvenida (la encuesta no puede empezar si esmapty el campo)
	 * 		despedida			VARCHAR(200) Libre por defecto (contendrá: "gracias por su tiempo" por ejemplo
	 * 		maximo				INT UNSIGNED Número máximo de respuestas diarias a la encuesta
	 * 		isBuzon				TINYINT(1) ¿Es o no encuesta buzón?
	 * 		logo				BLOB Si tienen logotipo
	 * 		dc              TINYINT(1)           0 no tiene, 1 tiene
	 * 		tipoDc          	INTEGER              0 Verdadero,Falso, 1 escala
	 * 		preguntaDc        TEXT
	 * 		preguntaPromotorDc TEXT
	 * 		preguntaNeutroDc  TEXT
	 *  	preguntaDetractorDc TEXT
	 * 		tipoSelectorDc    INTEGER              0 Verdadero,Falso   1  sí,no,a veces
	 *		preguntaOtroPromotorDc	TEXT NULL
	 *		preguntaOtroNeutroDc	TEXT NULL
	 *		preguntaOtroDetractorDc	TEXT NULL
	 * 		nps               TINYINT(1)            0 no tiene, 1 tiene    
	 *		tipoNps           INTEGER              0 Verdadero,Falso, 1 escala
	 *		preguntaNps       TEXT
	 *		preguntaPromotor  TEXT
	 *		preguntaNeutro    TEXT
	 *		preguntaDetractor TEXT	 
	 * 		tipoBienvenida    TINYINT(8)           0 tiene flag de unico, 1 Tiene flag de multiple, NULL no tiene
	 *		preguntaBuzon     TEXT                 NUEVO. campos genericos de categorias para buzon (nps y preguntas categorizadas)
	 *		preguntaCampos    TEXT                 NUEVO. campos variables al iniciar una nueva encuesta buzon
	 * 		tipoEncuesta      INTEGER DEFAULT 0    NUEVO. 0 es normal, 1 es buzon, 2 es nps solamente. SI EL VALOR PUEDE SER NULL, EL USUARIO QUE LO OBTENGA DEBE TOMARLO COMO 0
	 *		version 		  INTEGER DEFAULT 0    NUEVO. estará en 0 para las encuestas que sean demo o no tengan una versión numerada. Si tienen una numerada a partir de 2
	 *		idioma            INTEGER DEFAULT 0    NUEVO. estará en 0 para las encuestas que sean demo o no tengan una versión numerada. Según el json será 0 como español, 1 como inglés, 2 como portugués
	 *		timeoutReinicio   INTEGER DEFAULT 3    NUEVO. Indica los segundos de pausa que tendrá la encuesta para terminar automáticamente
	 *		tieneTerminos	TINYINT(1) NULL 
	 *		terminos TEXT NUL
	 * 		tipoIconos		TINYINT(1) NULL también
	 * 		npsPrimero		TINYINT(1) NULL si se hace el nps primero, en teoría solo puede ser cuando hay nps
	 * 		directoSug		TINYINT(1) NULL 1 para mostrar tipo feliz antes de comentario sugerencia, 0 lo contrario
	 * 		moduloOmitirISN	TINYINT(1) NULL
	 * 		terminosV2Id1	INTEGER NOT NULL id del checbox relacionado a esa condición de términos, si es 0 no mostrar condición
	 *      terminosV2Texto1 TEXT NULL
	 *      terminosV2Obligatorio1  INTEGER NOT NULL
	 *      terminosV2InicioHipervinculo1 INTEGER NOT NULL
	 *      terminosV2FinHipervinculo1 INTEGER NOT NULL
	 *      terminosV2Url1 TEXT NULL  (normalmente no se enviará, lo correcto, pero podría en algún caso de que se ocupe)
	 *      terminosV2Id2	INTEGER NOT NULL id del checbox relacionado a esa condición de términos, si es 0 no mostrar condición
	 *      terminosV2Texto2 TEXT NULL
	 *      terminosV2Obligatorio2  INTEGER NOT NULL
	 *      terminosV2InicioHipervinculo2 INTEGER NOT NULL
	 *      terminosV2FinHipervinculo2 INTEGER NOT NULL
	 *      terminosV2Url2 TEXT NULL  (normalmente no se enviará, lo correcto, pero podría en algún caso de que se ocupe)
	 *      Los id son la ayuda del correcto guardado en la respuesta de la opción seleccionada o no, si se ocupara cada valor de terminosV2Id1 es lo que se guarda en terminosV2idCheckbox1
	 *      los id es por nro de opción en el caso que la encuesta no la tenga una tiene 0, pero siempre serían los mismos, se asume
	 *      que siempre viene ordenados como en el json
	 *      0 es no está
	 *      Si viene 0 indica que la condición no tiene o no va por la misma, si al menos uno de los datos de la opción 1 tiene el 0, no puede estar y se invalida opción 1
	 *		cambioSesionApp            INTEGER DEFAULT 0    NUEVO. tipo encuestas de retrocompatibilidad. Si tiene 2, cuando envía a sugerencia cierra su proceso de encuesta o siguiente (balance limpio), caso contrario mantiene el flujo anterior
	 */
	private static String crearEncuesta = "CREATE  TABLE IF NOT EXISTS `encuesta` ("
											  + " `idEncuesta` INTEGER  PRIMARY KEY , "
											  + "`nombre` VARCHAR(100) NULL , "
											  + "`bienvenida` VARCHAR(200) NULL , "
											  + "`despedida` VARCHAR(200) NULL , "
											  + "`maximo` INT UNSIGNED NULL , "
											  + "`isBuzon` TINYINT(1) NULL , "
											  + "`logo` BLOB NULL,"
											  + "`dc` TINYINT(1) NULL,"
											  + "`tipoDc` INT NULL,"
											  + "`preguntaDc` TEXT NULL,"
											  + "`preguntaPromotorDc` TEXT NULL,"
										      + "`preguntaNeutroDc` TEXT NULL,"
										      + "`preguntaDetractorDc` TEXT NULL,"
										      + "`tipoSelectorDc` INT NULL,"
										      + "`preguntaOtroPromotorDc` TEXT NULL,"
										      + "`preguntaOtroNeutroDc` TEXT NULL,"
									          + "`preguntaOtroDetractorDc` TEXT NULL,"
									          + "`textoMinimoDc` TEXT NULL,"
									          + "`textoMaximoDc` TEXT NULL,"
											  + "`nps` TINYINT(1) NULL,"
											  + "`tipoNps` INT NULL,"
											  + "`preguntaNps` TEXT NULL,"
											  + "`preguntaPromotor` TEXT NULL,"
										      + "`preguntaNeutro` TEXT NULL,"
										      + "`preguntaDetractor` TEXT NULL,"
											  + "`textoMinimoNps` TEXT NULL,"
											  + "`textoMaximoNps` TEXT NULL,"
											  + "`tipoBienvenida` TINYINT(8) NULL DEFAULT 1,"
											  + "`preguntaBuzon` TEXT NULL,"
											  + "`preguntaCampos` TEXT NULL,"
											  + "`tipoEncuesta` INT NULL DEFAULT 0, "
											  + "`version` INT NULL DEFAULT 0, "
											  + "`idioma` INT NULL DEFAULT 0,"
											  + "`timeoutReinicio` INT NOT NULL DEFAULT 3,"
											  + "`tieneTerminos` TINYINT(1) NULL,"
											  + "`terminos` TEXT NULL,"
											  + "`tipoIconos` TINYINT(1) NULL,"
											  + "`npsPrimero` TINYINT(1) NULL,"
											  + "`directoSug` TINYINT(1) NULL,"
											  + "`moduloOmitirISN` TINYINT(1) NULL,"
	                                     	  + "`terminosV2Id1` INT NOT NULL,"
	                                     	  + "`terminosV2Texto1` TEXT NULL,"
		                                 	  + "`terminosV2Obligatorio1` INT NOT NULL,"
		                                 	  + "`terminosV2InicioHipervinculo1` INT NOT NULL,"
		                                 	  + "`terminosV2FinHipervinculo1` INT NOT NULL,"
		                                 	  + "`terminosV2Url1` TEXT NULL,"
		                                 	  + "`terminosV2Id2` INT NOT NULL,"
		                                 	  + "`terminosV2Texto2` TEXT NULL,"
		                                 	  + "`terminosV2Obligatorio2` INT NOT NULL,"
		                                 	  + "`terminosV2InicioHipervinculo2` INT NOT NULL,"
		                                 	  + "`terminosV2FinHipervinculo2` INT NOT NULL,"
												  + "`terminosV2Url2` TEXT NULL,"
												  + "`cambioSesionApp` INT NULL DEFAULT 0)";

	/** 
	 * TABLE PREGUNTAENCUESTA
	 * COLUMNS
	 * 		idPreguntaLocal	INT UNSIGNED Clave primaria de la pregunta (autoincrement localmente)
	 * 		idPregunta		INT UNSIGNED codigo de la pregunta para asociación global y centralizada
	 * 		idEncuesta		INT UNSIGNED Clave foránea a la encuesta
	 * 		pregunta		VARCHAR(100) Texto de la pregunta
	 *      fija          	INTEGER UNSIGNED DEFAULT 0
	 *      noAplica        INTEGER UNSIGNED DEFAULT 0   0 no tiene, 1 si tiene
	 *      orden			INTEGER UNSIGNED DEFAULT 0, si es 0 no existe el orden, partirá en 1 y vendrá el número de orden consecutivo puro
	 * 		textoMinimo		TEXT NULL, si tiene éste tiene noaplica, la pregunta se debe mostrar en la tabla, recordar que el texto minimo igual sigue siendo backup
	 * 		textoMaximo		TEXT NULL
	 * Agrega campo fija  
	 * Agrega campo noAplica
	 * Agrega campo orden
	 */
	private static String crearPEncuesta = "CREATE  TABLE IF NOT EXISTS `preguntaEncuesta` ("
										   + " `idPreguntaLocal` INTEGER  PRIMARY KEY AUTOINCREMENT , "
										   + "`idPregunta` INTEGER , " 
										   + "`idEncuesta` INT UNSIGNED NULL , "
										   + "`pregunta` VARCHAR(100) NULL, "
										   + "`fija` INTEGER UNSIGNED NULL DEFAULT 0, "
										   + "`noAplica` INTEGER UNSIGNED NULL DEFAULT 0, "
										   + "`orden` INTEGER UNSIGNED NULL DEFAULT 0, "
										   + "`textoMinimo` VARCHAR(100) NULL, "
										   + "`textoMaximo` VARCHAR(100) NULL)";
	
	/** 
	 * TABLE PREGUNTAABIERTA
	 * COLUMNS
	 * 		idPreguntaLocal		INT UNSIGNED Clave primaria de la pregunta (autoincrement localmente)
	 * 		idPregunta			INT UNSIGNED codigo de la pregunta para asociación global y centralizada
	 * 		idEncuesta			INT UNSIGNED CLave foránea a la encuesta
	 * 		pregunta			VARCHAR(100) Texto de la pregunta
	 * 		largoMaximo			INT UNSIGNED Tamaño máximo de la respuesta puesta por el entrevistado
	 * 		esObligatorio		TINYINT(1) <1 la pregunta es obligatoria> <0 la pregunta no es obligatoria>
	 *      esObligatorioFelicitacion    TINYINT(1) <1 la pregunta es obligatoria en oferta felicitacion> <0 la pregunta no es obligatoria en oferta felicitacion>  
	 * 		esObligatorioSugerencia      TINYINT(1) <1 la pregunta es obligatoria en oferta sugerencia> <0 la pregunta no es obligatoria en oferta sugerencia> 
	 * 		esObligatorioReclamo         TINYINT(1) <1 la pregunta es obligatoria en oferta reclamo> <0 la pregunta no es obligatoria en oferta reclamo>  
	 * 		esObligatorioDetNps          TINYINT(1) <1 la pregunta es obligatoria en caso preguntaDetractor> <0 la pregunta no es obligatoria en caso preguntaDetractor>    
	 * 		esObligatorioNeuNps          TINYINT(1) <1 la pregunta es obligatoria en caso preguntaNeutro> <0 la pregunta no es obligatoria en caso preguntaNeutro>    
	 * 		esObligatorioProNps          TINYINT(1) <1 la pregunta es obligatoria en caso preguntaPromotor> <0 la pregunta no obligatoria en caso preguntaPromotor>  
	 * 		orden               INT UNSIGNED         Recuerda que el orden es global de todas las preguntas sin importar si es abierta u opción y debe ser consecutivo partiendo en 1 (No tabla, si tipoPregunta es 2 se pueden borrar los orden y mostrarse randodm todos los de dicho formato)
	 * 		html                VARCHAR(100) NUEVO. La etiqueta html para agrupar y ordenar las preguntas abiertas en el caso del formulario web
	 *		tipoPregunta        INT UNSIGNED     NUEVO. 0 (DEFAULT) textoMultiLinea, 1 es textoSimple, 2 es listadoAbierta, siendo la 1 y 2 abiertas tipo listado y monoabierto respectivamente
	 *		validar             TINYINT(1)       NUEVO. Si necesita validación (off por defecto)
	 *		largoMinimo         INT UNSIGNED     NUEVO. Valor mínimo de la validación
	 * 		esCampoInicial		INT UNSIGNED	 NUEVO Si es 1 que significa sí el campo inicial
	 * 		itemsPAI			TEXT             NUEVO SI es listado abierta anidado, cada ítem vendrá separado por una ","
	 */

	private static String crearPAbierta = "CREATE  TABLE IF NOT EXISTS `preguntaAbierta` ("
			+ " `idPreguntaLocal` INTEGER  PRIMARY KEY AUTOINCREMENT , "
			+ "`idPregunta` INTEGER , " 
			+ "`idEncuesta` INT UNSIGNED NULL , "
			+ "`pregunta` VARCHAR(100) NULL , " 
			+ "`largoMaximo` INT UNSIGNED NULL , " 
			+ "`esObligatorio` TINYINT(1) NULL , "
			+ "`esObligatorioFelicitacion` TINYINT(1) NULL , "
			+ "`esObligatorioReclamo` TINYINT(1) NULL , "
			+ "`esObligatorioSugerencia` TINYINT(1) NULL , "
			+ "`esObligatorioDetNps` TINYINT(1) NULL , "
			+ "`esObligatorioNeuNps` TINYINT(1) NULL , "
			+ "`esObligatorioProNps` TINYINT(1) NULL , "
			+ "`orden` INT UNSIGNED NULL , "
			+ "`html` VARCHAR(100) NULL, "
			+ " `tipoPregunta` INT UNSIGNED NOT NULL DEFAULT 0, "
			+ " `validar` TINYINT(1) NOT NULL DEFAULT 0, "
			+ "`largoMinimo` INT UNSIGNED NOT NULL DEFAULT 0, "
			+ " `esCampoInicial` INT UNSIGNED NOT NULL DEFAULT 0, "
			+ " `itemsPAI` TEXT NULL) ";
	
	/** 
	 * TABLE ENCUESTADOBLECLICK
	 * COLUMNS
	 * 		ie			INT UNSIGNED Index property meaning the optionDC row number
	 * 		idEncuesta	INT UNSIGNED codigo de encuesta 
	 * 		tipo		INT UNSIGNED dato interno para más funcionalidades tipo sí le damos click salga mensaje o si se debe bloquear la alarma
	 * 								 0 por defecto no tiene permiso y no tiene permiso, solo se muestra la información
	 * 								 1 se muestra un mensaje
	 * 								 2 se llama a una acción propia del servicio
	 * 								 3 se llama a un broadcast
	 * 		id 			INT UNSIGNED id asociado al tipo que ayudará para identificar alguna acción
	 * 		texto			TEXT dato de la pregunta interno para más funcionalidades tipo imagen, js, texto simple. 
	 * 		imagen		BLOB Si tienen imagen	
	 * 		temp        TEXT dato de la pregunta interno para más funcionalidades tipo imagen, js, texto simple. 
	 */

	private static String crearEDClick =  "CREATE  TABLE IF NOT EXISTS `encuestaDobleClick` ("
										 + " `ie` INT UNSIGNED NOT NULL, "
										 + "`idEncuesta` INT UNSIGNED NULL , "
										 + "`tipo` INT NULL , "
										 + "`id` INT NULL , "
										 + "`texto` TEXT NULL, "
										 + "`imagen` BLOB NULL, "
										 + " `temp` TEXT NULL)";	
	/** 
	 * TABLE BUZON
	 * COLUMNS
	 * 		idEncuesta			INT UNSIGNED Clave foránea a la encuesta
	 * 		idTipo				INT UNSIGNED
	 * 		nomTipo				TEXT
	 * 		nomTipoPlural		TEXT
	 * 		categoria			INT (0 es libre 1 es videoBuzon 2 es fotoBuzon)
	 * 		imagen				BLOB imagen
	 * 		tipoIngles          TEXT     
	 * 		tipoPortugues	    TEXT            
	 * 		articulo        	INT (1 si es masculino 2 si es femenino)
	 */

	private static String crearBuzon = "CREATE TABLE IF NOT EXISTS `buzon` ("
										+ " `idEncuesta` INT UNSIGNED NOT NULL, "
										+ "`idTipo` INT UNSIGNED NOT NULL, "
										+ "`nomTipo` TEXT NULL, "
										+ "`nomTipoPlural` TEXT NULL, "
										+ "`categoria` INT NULL, "
										+ "`imagen` BLOB NULL, "
										+ " `tipoIngles` TEXT NULL, "
										+ " `tipoPortugues` TEXT NULL, "
										+ " `articulo` INT NULL)";

	/**
	 * TABLA ordenComponentes
	 */

	private static String crearOrdenComponentes = "CREATE TABLE IF NOT EXISTS `ordenComponentes` ("
			+ " `id_encuesta` INT UNSIGNED NOT NULL, "
			+ "`orden` INT UNSIGNED NULL, "
			+ "`id_componente` INT NULL)";


	/** 
	 * TABLE USUARIOENCUESTA
	 * COLUMNS
	 * 		idUsuario	INT UNSIGNED idUsuario único solo para referenciar al usuario qQueop el host de administrador asignó
	 * 		idEncuesta	INT UNSIGNED codigo de la encuesta de Queop que se encuesta por parte del entrevistador
	 * 		hash		VARCHAR(45) La idInstancia de una sucursal con un admin (generado en la WEB). La idInstancia de cualquier nivel
	 * 		personal	VARCHAR(45) No es lo más extraño que la idInstancia del usuario, pero si el directorio del servidor
	 * 		idAsignacion INT UNSIGNED La asignación que tiene dicha encuesta con ese usuario
	 * 		orden		INT UNSIGNED orden de la pagina
	 */

	private static String crearUsuarioEncuesta = "CREATE  TABLE IF NOT EXISTS `usuarioEncuesta` ("
												 + " `idUsuario` INT UNSIGNED NOT NULL , "
												 + "`idEncuesta` INT UNSIGNED NOT NULL , "
												 + "`hash` VARCHAR(45) NULL , "
												 + "`personal` VARCHAR(45) NULL , "
												 + " `idAsignacion` INT UNSIGNED NULL , "
												 + "`orden` INT UNSIGNED NULL, "
												 + " PRIMARY KEY (`idUsuario`, `idEncuesta`, `hash`))";

	/** 
	 * TABLE LOGCIERRE
	 * COLUMNS
	 * 		idCierre	INT UNSIGNED Id del cierre
	 * 		fecha		DATETIME     Fecha del cierre
	 * 		usuario		VARCHAR(100) Usuario logueado durante el cierre
	 * 		pass		VARCHAR(45)  Password del usuario
	 */

	private static String crearLogCierre = "CREATE  TABLE IF NOT EXISTS `logCierre` ("
										  + " `idCierre` INTEGER  PRIMARY KEY AUTOINCREMENT, "
										  + " `fecha` DATETIME NULL, "
										  + " `usuario` VARCHAR(100) NULL, "
										  + "`pass` VARCHAR(45) NULL)";
	
	/** 
	 * Si el android tiene el GPS encendido, se debe cargar el id de la sucursal a la cual está asociada, 
	 * de una tabla que tiene los nearby de todos los locales ¡ATENCION! ESTA TABLA ES DINAMICA ENCUESTA POR ENCUESTA
	 * 
	 * Para que una dicha base esté cargada, es bueno que tenga encuestas que tengan idInstancia de sucursal
	 * En caso de encuestas propias, se puede obtener de la tabla de los usuario
	 * En caso de encuestas de tipo SF/Queop (Qt) se debe buscar solo las sucursales del usuario por distancia geográfica
	 * En caso de encuestas de tipo general, se debe buscar por distancia geográfica fuera de las sucursales ya identificadas, 
	 * límite (1.5 km del centro al perímetro máximo) En ambos casos, TODOS los nearby de un usuario deben estar en una tabla
	 * (bueno ya sea por id sucursal o id usuario
	 */

	private static String crearPuntoDeControl = "CREATE TABLE IF NOT EXISTS `puntoDeControl`("
											  + "`idSucursal` INTEGER PRIMARY KEY,"
											  + "`nombre` VARCHAR(200) NULL,"
											  + "`identificador` VARCHAR(200) NULL,"
											  + "`direccion` VARCHAR(200) NULL)";

	/**
	* Tablas para las preguntas multiples.
	*/

	private static String crearPreguntaMultiple = "CREATE TABLE IF NOT EXISTS `preguntaMultiple`("
												+ "`idPreguntaMultiple` INTEGER PRIMARY KEY,"
												+ "`idEncuesta` INT UNSIGNED," 
												+ "`pregunta` VARCHAR(200) NULL,"
												+ "`estado` TINYINT UNSIGNED NOT NULL DEFAULT 1,"
												+ "`tipo` TINYINT UNSIGNED NOT NULL DEFAULT 1)";

	/**
	 * `opcion` and `orden` are NOT NULL without a default, so every insert must supply them.
	 */
	private static String crearOpcionPreguntaMultiple = "CREATE TABLE IF NOT EXISTS `opcionPreguntaMultiple` "
														+ "(`idOpcionPreguntaMultiple` INTEGER PRIMARY KEY,"
														+ "`idPreguntaMultiple` INT UNSIGNED NOT NULL,"
														+ "`opcion` VARCHAR(200) NOT NULL,"
														+ "`orden` INT UNSIGNED NOT NULL," 
														+ "`estado` INT UNSIGNED NOT NULL DEFAULT 1)";

	/**
	 * `idRespuesta` points to `respuesta` only by convention; no foreign key is declared, so
	 * deleting a respuesta row leaves these rows in place.
	 */
	private static String crearRespuestaPreguntaMultiple = "CREATE TABLE IF NOT EXISTS `respuestaPreguntaMultiple` "
														   + "(`idRepuestaPreguntaMultiple` INTEGER  PRIMARY KEY AUTOINCREMENT,"
														   + "`idRespuesta` INT NOT NULL,"
														   + "`idPreguntaMultiple` INT UNSIGNED NOT NULL,"
														   + "`idOpcionPreguntaMultiple` INT UNSIGNED NOT NULL)";

	/**
	 * Agregada tabla para firma digital
	 */
	private static String crearFirmaCliente = "CREATE TABLE IF NOT EXISTS `FIRMA_CLIENTE` (" +
											  "`id_respuesta` INTEGER PRIMARY KEY, " +
											  "`imagen` BLOB)";

	/**
	 * Agregada tabla URL para redireccionar de las FSR
	 */
	private static String crearRedirectFSR = "CREATE TABLE IF NOT EXISTS `URL_REDIRECT_FSR` (" +
											"`id_encuesta` INTEGER NOT NULL, " +
											"`id_boton` INTEGER NOT NULL, " +
											"`url` VARCHAR(300) NOT NULL, " +
											"`elementoReturn` VARCHAR(200) NOT NULL)";



	/**
	 * Both fields are volatile so the unsynchronized first checks in getInstance see fully
	 * published values.
	 */
	private static volatile Conexion instance;
	/**
	 * Becomes true only after setUpdateCriticos has run once in this process.
	 */
	private static volatile boolean initialized = false;

	// Constructores privados para impedir la creación directa
	private Conexion(Context context, SQLiteDatabase.CursorFactory factory){
		// Database file name and version come from Constantes; getInstance always passes a null
		// cursor factory.
		super(context, Constantes.dbQueopSQLite, factory, DB_VERSION);
	}


	/**
	 * Called by SQLiteOpenHelper only when the database file has no schema yet, inside a
	 * transaction. An exception here rolls everything back and the next open retries. upgradeDB
	 * never runs on a fresh install, so any column an upgrade step adds must also appear in these
	 * CREATE statements or in setUpdateCriticos. No foreign keys are declared, so the order of
	 * these statements does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(crearRespuesta);
		db.execSQL(crearRespOpcion);
		db.execSQL(crearRespAbierta);
		db.execSQL(crearUsuario);
		db.execSQL(crearEncuesta);
		db.execSQL(crearPEncuesta);
		db.execSQL(crearPAbierta);
		db.execSQL(crearEDClick);
		db.execSQL(crearBuzon);
		db.execSQL(crearOrdenComponentes);
		db.execSQL(crearUsuarioEncuesta);
		db.execSQL(crearLogCierre);
		db.execSQL(crearPuntoDeControl);
		db.execSQL(crearPreguntaMultiple);
		db.execSQL(crearOpcionPreguntaMultiple);
		db.execSQL(crearRespuestaPreguntaMultiple);
		db.execSQL(crearFirmaCliente);
		db.execSQL(crearRedirectFSR);
	}

	/**
	 * Runs once per process from getInstance, after getWritableDatabase has finished onCreate or
	 * onUpgrade. It adds any column still missing, whatever the stored version is. This covers
	 * columns that a failed upgrade block skipped, and columns that the CREATE statements never
	 * had, such as firmaCliente, mensajeFirma and the despedida* texts. Without it a fresh install
	 * would lack them. Each call checks before altering, so repeating it on every start changes
	 * nothing once the schema is complete. These statements run outside the helper's upgrade
	 * transaction, so each one commits on its own.
	 */
	private void setUpdateCriticos(SQLiteDatabase db){
		Log.w("LOG","entro en setUpdateCriticos");
		// These three columns are also added by upgrade step 15. validaCampos skips them when that
		// step already succeeded.
		validaCampos("esObligatorioDetNps", "preguntaAbierta", "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioDetNps` TINYINT(1) NULL",db);
		validaCampos("esObligatorioNeuNps", "preguntaAbierta", "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioNeuNps` TINYINT(1) NULL",db);
		validaCampos("esObligatorioProNps", "preguntaAbierta", "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioProNps` TINYINT(1) NULL",db);
		validaCampos("firmaCliente", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `firmaCliente` TINYINT(1) NULL",db);
		validaCampos("esObligatorioFirmaCliente", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `esObligatorioFirmaCliente` TINYINT(1) NULL",db);
		validaCampos("mensajeFirma", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `mensajeFirma` TEXT",db);
		validaCampos("esObligatorioNPS", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `esObligatorioNPS` TINYINT(1) NULL",db);
		validaCampos("esObligatorioPrincipalDC", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `esObligatorioPrincipalDC` TINYINT(1) NULL",db);
		validaCampos("esObligatorioDC", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `esObligatorioDC` TINYINT(1) NULL",db);
		validaCampos("despedidaNeutro", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `despedidaNeutro` TEXT",db);
		validaCampos("despedidaNegativo", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `despedidaNegativo` TEXT",db);
		validaCampos("despedidaSugerencia", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `despedidaSugerencia` TEXT",db);
		validaCampos("despedidaReclamo", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `despedidaReclamo` TEXT",db);
		// textoMinimoDc through textoMaximoNps are already in crearEncuesta. These calls only
		// matter for databases created before those columns existed.
		validaCampos("textoMinimoDc", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `textoMinimoDc` TEXT",db);
		validaCampos("textoMaximoDc", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `textoMaximoDc` TEXT",db);
		validaCampos("textoMinimoNps", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `textoMinimoNps` TEXT",db);
		validaCampos("textoMaximoNps", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `textoMaximoNps` TEXT",db);
		validaCampos("moduloOmitirISN", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `moduloOmitirISN` TINYINT(1) NULL",db);
		// On a fresh install, the terminosV2* INT columns are NOT NULL with no default, so every
		// insert into encuesta must supply them. On databases that reach them through this path
		// they are added as plain nullable INTEGER.
		validaCampos("terminosV2Id1", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Id1` INTEGER",db);
		validaCampos("terminosV2Texto1", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Texto1` TEXT",db);
		validaCampos("terminosV2Obligatorio1", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Obligatorio1` INTEGER",db);
		validaCampos("terminosV2InicioHipervinculo1", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2InicioHipervinculo1` INTEGER",db);
		validaCampos("terminosV2FinHipervinculo1", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2FinHipervinculo1` INTEGER",db);
		validaCampos("terminosV2Url1", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Url1` TEXT",db);
		validaCampos("terminosV2Id2", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Id2` INTEGER",db);
		validaCampos("terminosV2Texto2", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Texto2` TEXT",db);
		validaCampos("terminosV2Obligatorio2", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Obligatorio2` INTEGER",db);
		validaCampos("terminosV2InicioHipervinculo2", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2InicioHipervinculo2` INTEGER",db);
		validaCampos("terminosV2FinHipervinculo2", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2FinHipervinculo2` INTEGER",db);
		validaCampos("terminosV2Url2", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `terminosV2Url2` TEXT",db);
		// Unlike the other columns added here, this one gets DEFAULT 0, so existing encuesta rows
		// read 0 rather than NULL.
		validaCampos("cambioSesionApp", "encuesta", "ALTER TABLE `encuesta` ADD COLUMN `cambioSesionApp` INTEGER DEFAULT 0", db);
		validaCampos("noAplica", "preguntaEncuesta", "ALTER TABLE `preguntaEncuesta` ADD COLUMN `noAplica` INTEGER UNSIGNED NULL DEFAULT 0",db);
		// Added here as TEXT while crearPEncuesta declares VARCHAR(100). In SQLite both get TEXT
		// affinity and no length limit is enforced, so stored values behave the same.
		validaCampos("textoMinimo", "preguntaEncuesta", "ALTER TABLE `preguntaEncuesta` ADD COLUMN `textoMinimo` TEXT",db);
		validaCampos("textoMaximo", "preguntaEncuesta", "ALTER TABLE `preguntaEncuesta` ADD COLUMN `textoMaximo` TEXT",db);
		validaCampos("fechaSubida", "respuesta", "ALTER TABLE `respuesta` ADD COLUMN `fechaSubida` DATETIME NULL",db);
		validaCampos("terminosV2idCheckbox1", "respuesta", "ALTER TABLE `respuesta` ADD COLUMN `terminosV2idCheckbox1` INTEGER NULL",db);
		validaCampos("terminosV2valor1", "respuesta", "ALTER TABLE `respuesta` ADD COLUMN `terminosV2valor1` INTEGER NULL",db);
		validaCampos("terminosV2idCheckbox2", "respuesta", "ALTER TABLE `respuesta` ADD COLUMN `terminosV2idCheckbox2` INTEGER NULL",db);
		validaCampos("terminosV2valor2", "respuesta", "ALTER TABLE `respuesta` ADD COLUMN `terminosV2valor2` INTEGER NULL",db);
		// Repeats upgrade step 17 so the column also appears when that step was skipped or failed.
		validaCampos("idioma", "usuario", "ALTER TABLE `usuario` ADD COLUMN `idioma` INTEGER NULL DEFAULT 0",db);
		// IF NOT EXISTS makes these no-ops when the tables are already there. They also create
		// tables whose CREATE in upgradeDB came after a failing statement in the same try block.
		db.execSQL(crearEDClick);
		db.execSQL(crearBuzon);
		db.execSQL(crearOrdenComponentes);
		db.execSQL(crearFirmaCliente);
		db.execSQL(crearRedirectFSR);
	}

	// Ejecuta la sentencia de creación solo si la columna buscada no existe en la tabla
	private void validaCampos(String busqueda, String tabla, String crear, SQLiteDatabase db){
		boolean hay = true;
		try {
			// The cursor is closed at once; a successful compile is enough to prove that the
			// column exists.
			Cursor c = db.query(tabla, new String[]{busqueda}, null, null, null, null, null);
			c.close();
			hay=false;
		}catch (Exception e){

		}
		// "hay" stays true only when the probe threw, meaning the column or table was not found.
		if(hay){
			try {
				db.execSQL(crear);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upgrade steps are cumulative. Each block runs when the stored version is below its number,
	 * so a device moving from version 3 to 17 runs every block from "< 3" onward, in order. Each
	 * block is one try: the first failing statement, such as adding a column that already exists,
	 * skips the rest of that block, but later blocks still run. Errors are only logged, so the
	 * helper still records the new version and a skipped statement is not retried here. Only the
	 * columns listed in setUpdateCriticos get a second chance. A new step needs both a new block
	 * here and a higher Constantes.dbVersion, otherwise onUpgrade is never called.
	 */
	public void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Sring para cambiar el registro buzon de las encuestas publicadas antes de la versión 6 de la DB
		String editarEncuesta = "UPDATE `encuesta` SET tipoBienvenida = 0 WHERE bienvenida = ''";

		Log.w("LOG", "entro a upgradeDB");
		Log.w("LOG", "oldVersion: " + oldVersion);
		Log.w("LOG", "newVersion: " + newVersion);

		//El cambio correcto de instrucciones es por versión acumulada,
		// por lo que el valor de la versión anterior debe ir en el if y
		// luego las sentencias SQL para upgrade en ese if
		if (oldVersion < 2) {
			try {
				// SQLite refuses to add a NOT NULL column without a non-NULL default, so the
				// DEFAULT 0 is required here. The same holds for the NOT NULL columns added in
				// upgrade steps 8, 13 and 14.
				String alterPregunta = "ALTER TABLE `preguntaAbierta` ADD COLUMN `tipoPregunta` INT UNSIGNED NOT NULL DEFAULT 0";
				db.execSQL(alterPregunta);
			} catch (Exception e) {
				Log.w("LOG", "Error en alter table 1");
				e.printStackTrace();
			}
		}

		// logCierre is only created here for old databases; IF NOT EXISTS keeps this harmless when
		// it already exists.
		if (oldVersion < 3) {
			try {
				db.execSQL(crearLogCierre);
			} catch (Exception e) {
				Log.w("LOG", "Error en alter table 2");
				e.printStackTrace();
			}
		}

		// Existing preguntaEncuesta rows get fija = 0.
		if (oldVersion < 4) {
			try {
				String alterPregunta = "ALTER TABLE `preguntaEncuesta` ADD COLUMN `fija` INTEGER UNSIGNED NULL DEFAULT 0";
				db.execSQL(alterPregunta);
			} catch (Exception e) {
				Log.w("LOG", "Error en alter table 3");
				e.printStackTrace();
			}
		}

		// Adds the NPS score and comment to respuesta and the NPS question texts to encuesta.
		if (oldVersion < 5) {
			try {
				// The eight NPS statements share one try. A failure on any of them, for example a
				// column already present, leaves the following ones unapplied.
				String alterRespuesta = "ALTER TABLE `respuesta` ADD COLUMN `valorNps` INT UNSIGNED NULL";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `respuesta` ADD COLUMN `comentarioNps` TEXT NULL;";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `encuesta` ADD COLUMN `nps` TINYINT(1) NULL";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `encuesta` ADD COLUMN `tipoNps` INT NULL";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `encuesta` ADD COLUMN `preguntaNps` TEXT NULL";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `encuesta` ADD COLUMN `preguntaPromotor` TEXT NULL";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `encuesta` ADD COLUMN `preguntaNeutro` TEXT NULL";
				db.execSQL(alterRespuesta);

				alterRespuesta = "ALTER TABLE `encuesta` ADD COLUMN `preguntaDetractor` TEXT NULL;";
				db.execSQL(alterRespuesta);

			} catch (Exception e) {
				Log.w("LOG", "Error en alter table 4");
				e.printStackTrace();
			}
		}

		// Adding the column gives every existing row tipoBienvenida = 1. The UPDATE then sets 0
		// only where bienvenida is the empty string. Rows with NULL bienvenida do not match "= ''"
		// and keep 1. The UPDATE must follow the ALTER because it writes the new column; if the
		// ALTER fails, the UPDATE is skipped.
		if (oldVersion < 6) {
			try {
				String alterEncuesta = "ALTER TABLE `encuesta` ADD COLUMN `tipoBienvenida` TINYINT(8) NULL DEFAULT 1";
				db.execSQL(alterEncuesta);
				db.execSQL(editarEncuesta);
			} catch (Exception e) {
				Log.w("LOG", "Error en alter table 5");
				e.printStackTrace();
			}
		}

		// Creates the three multiple-choice tables used by newer surveys; IF NOT EXISTS makes this
		// a no-op if they already exist.
		if (oldVersion < 7) {
			try {
				db.execSQL(crearPreguntaMultiple);
				db.execSQL(crearOpcionPreguntaMultiple);
				db.execSQL(crearRespuestaPreguntaMultiple);
			} catch (Exception e) {
				Log.w("LOG", "Error en alter table 5");
				e.printStackTrace();
			}
		}

		// The two preguntaAbierta columns are NOT NULL with DEFAULT 0, so existing rows read 0.
		if(oldVersion < 8){
			try{
				String alterTabla = "ALTER TABLE `encuesta` ADD COLUMN `preguntaBuzon` TEXT NULL";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `encuesta` ADD COLUMN `preguntaCampos` TEXT NULL";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `preguntaAbierta` ADD COLUMN `validar` TINYINT(1) NOT NULL DEFAULT 0";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `preguntaAbierta` ADD COLUMN `largoMinimo` INT UNSIGNED NOT NULL DEFAULT 0";
				db.execSQL(alterTabla);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 6");
				e.printStackTrace();
			}
		}

		// Existing surveys get tipoEncuesta 0; readers must also treat NULL as 0, since the column
		// is nullable.
		if(oldVersion < 9){
			try{
				String alterTabla = "ALTER TABLE `encuesta` ADD COLUMN `tipoEncuesta` INT NULL DEFAULT 0";
				db.execSQL(alterTabla);

			}catch (Exception e){
				Log.w("LOG", "Error en alter table 7");
				e.printStackTrace();
			}
		}

		// Adds the usuario listing and branch fields plus the page order in usuarioEncuesta;
		// existing users get 0 for the first two.
		if(oldVersion < 10){
			try{
				String alterTabla = "ALTER TABLE `usuario` ADD COLUMN `tipoListado` INT NULL DEFAULT 0";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `usuario` ADD COLUMN `idSucursal` INT NULL DEFAULT 0";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `usuarioEncuesta` ADD COLUMN `orden` INT UNSIGNED NULL";
				db.execSQL(alterTabla);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 8");
				e.printStackTrace();
			}
		}

		// Existing surveys get version 0.
		if(oldVersion<11){
			try{
				String alterTabla = "ALTER TABLE `encuesta` ADD COLUMN `version` INT NULL DEFAULT 0";
				db.execSQL(alterTabla);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 9");
				e.printStackTrace();
			}
		}

		// noAplica, textoMinimo and textoMaximo added here are also checked by setUpdateCriticos
		// in case this block stopped early.
		if(oldVersion<12){
			try{
				String alterTabla = "ALTER TABLE `encuesta` ADD COLUMN `idioma` INT NULL DEFAULT 0";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `preguntaEncuesta` ADD COLUMN `orden` INTEGER UNSIGNED NULL DEFAULT 0";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `preguntaEncuesta` ADD COLUMN `noAplica` INTEGER UNSIGNED NULL DEFAULT 0";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `preguntaEncuesta` ADD COLUMN `textoMinimo` TEXT NULL";
				db.execSQL(alterTabla);

				alterTabla = "ALTER TABLE `preguntaEncuesta` ADD COLUMN `textoMaximo` TEXT NULL";
				db.execSQL(alterTabla);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 10");
				e.printStackTrace();
			}
		}

		// Existing questions get esCampoInicial 0; the NOT NULL requires the default.
		if(oldVersion<13){
			try{
				String alterTabla = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esCampoInicial` INT UNSIGNED NOT NULL DEFAULT 0";
				db.execSQL(alterTabla);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 11");
				e.printStackTrace();
			}
		}

		// Existing surveys get a restart timeout of 3.
		if(oldVersion<14){
			try{
				String alterEncuesta = "ALTER TABLE `encuesta` ADD COLUMN `timeoutReinicio` INT NOT NULL DEFAULT 3";
				db.execSQL(alterEncuesta);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 12");
				e.printStackTrace();
			}
		}


		// Adds the per-case mandatory flags as nullable columns, so existing rows read NULL rather
		// than 0.
		if(oldVersion<15){
			try{
				String addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioFelicitacion` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioSugerencia` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioReclamo` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioDetNps` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioNeuNps` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `esObligatorioProNps` TINYINT(1) NULL";
				db.execSQL(addColumn);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 13");
				e.printStackTrace();
			}
			
		}

		// Adds the terms, icon, NPS-first and DC columns to encuesta and respuesta, plus the
		// itemsPAI column for nested open lists.
		if(oldVersion<16){
			try{
				// SQLite table names are case-insensitive, so `ENCUESTA` and `RESPUESTA` in this
				// block refer to the lower-case `encuesta` and `respuesta` tables.
				String addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `tieneTerminos` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `terminos` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `tipoIconos` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `npsPrimero` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `directoSug` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `RESPUESTA` ADD COLUMN `terminos` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `dc` TINYINT(1) NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `tipoDc` INT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaPromotorDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaNeutroDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaDetractorDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `tipoSelectorDc` INT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaOtroPromotorDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaOtroNeutroDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `ENCUESTA` ADD COLUMN `preguntaOtroDetractorDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `preguntaAbierta` ADD COLUMN `itemsPAI` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `respuesta` ADD COLUMN `valorDc` INT UNSIGNED NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `respuesta` ADD COLUMN `comentarioDc` TEXT NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `respuesta` ADD COLUMN `respDc` INT UNSIGNED NULL";
				db.execSQL(addColumn);
				addColumn = "ALTER TABLE `respuesta` ADD COLUMN `respRealDc` INT UNSIGNED NULL";
				db.execSQL(addColumn);
				// Reached only if every ALTER above in this block succeeded. Any earlier failure
				// skips these three CREATE statements. setUpdateCriticos, which runs right after
				// the upgrade, creates all three.
				db.execSQL(crearEDClick);
				db.execSQL(crearBuzon);
				db.execSQL(crearOrdenComponentes);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 14");
				e.printStackTrace();
			}

		}


		if(oldVersion<17){
			try{
				// validaCampos catches its own errors and alters only when the column is missing,
				// so repeating this step once the column exists does nothing.
				validaCampos("idioma", "usuario", "ALTER TABLE `usuario` ADD COLUMN `idioma` INTEGER NULL DEFAULT 0",db);
			}catch (Exception e){
				Log.w("LOG", "Error en alter table 15 (versión 17)");
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lazily builds the single helper with double-checked locking. Both fields are volatile so
	 * another thread never sees a half-built instance. The application context is kept so the
	 * helper does not hold on to an Activity. The second block opens the database, which triggers
	 * onCreate or onUpgrade, and then applies setUpdateCriticos. "initialized" is set only after
	 * both succeed, so if opening throws, the exception reaches the caller and the next call tries
	 * again.
	 */
	public static Conexion getInstance(Context context) {
		if (instance == null) {
			synchronized (Conexion.class) {
				if (instance == null) {
					instance = new Conexion(context.getApplicationContext(), null);
				}
			}
		}

		// Separate from the instance check so a failed open can be retried on a later call with
		// the same instance.
		if (!initialized) {
			synchronized (Conexion.class) {
				if (!initialized) {
					// Must come before setUpdateCriticos: the column checks assume the tables from
					// onCreate and upgradeDB already exist. Otherwise validaCampos would find
					// every table missing and each ALTER would just be logged as failed.
					SQLiteDatabase db = instance.getWritableDatabase(); // asegurar creación/upgrade
					instance.setUpdateCriticos(db);
					initialized = true;
				}
			}

		}

		return instance;
	}


	/**
	 * Called by SQLiteOpenHelper, inside a transaction, when the stored version is lower than
	 * DB_VERSION. Downgrades are not handled here, and the helper's default onDowngrade throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeDB(db, oldVersion, newVersion);
	}
}
