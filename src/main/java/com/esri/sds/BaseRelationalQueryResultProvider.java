package com.esri.sds;

import com.esri.common.renderer.QueryResultProvider;
import com.esri.common.renderer.RendererErrorCode;
import com.esri.common.renderer.RendererException;
import com.esri.common.renderer.data.ClassFreqRecord;
import com.esri.common.renderer.data.ClassUniqueValRecord;
import com.esri.common.renderer.data.ClassificationStatistics;
import com.esri.common.renderer.esriClassificationType;
import com.esri.common.renderer.esriNormalizationType;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.OperatorExportToWkb;
import com.esri.core.geometry.OperatorExportToWkt;
import com.esri.sds.util.JavaSDSException;
import com.esri.sds.util.SDSErrorCodes;
import com.esri.sds.util.SQLUtil;
import com.esri.sds.util.Util;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseRelationalQueryResultProvider implements QueryResultProvider
{

    //
    // static fields
    //
    private static Logger log;
    protected static ResourceBundle rb;
    private static final OperatorExportToWkb exportToWkb;
    protected static final OperatorExportToWkt operatorExportToWkt;

    //
    // instance fields
    //
    // the database connection used for querying
    private Connection connection;

    // name of table to query
    private String tableName;

    // sds name of service
    private String serviceName;

    // name of field and field info for the table associated with this query result provider
    private JSONObject fieldInfos;

    // where clause from query
    private String where;

    // where clause from layer definition
    private String whereFromLayerDef;

    // layer definition query
    private String queryDefinition;

    // filter results based on creator field
    private String creatorFieldName;

    // spatial relationship to use during query
    private String spatialRel;

    // name of user performing query
    private String userName;

    // geometry used for spatial query
    private Geometry geometryFromLayerDef;

    // SRID for geometry and geometry column
    private Map<String, Object> srids;

    // level of detail info
    private JSONArray lodInfos;
    private static final String fourthPreloadedText;
    private static final String thirdPreloadedText;
    private static final String secondPreloadedText;
    private static final String firstPreloadedText;

    // encoded string table and the cache of its decoded entries
    private static final String[] encryptedStrings;
    private static final String[] decodedStrings;

    static {
        // unpack the encoded string table, which is stored in two length-prefixed blocks
        String[] encoded = new String[68];
        int count = 0;
        String data = "\037\277\265+G\373\003$\362\321";
        int dataLength = data.length();
        char chunkLength = '\u0006';
        int position = -1;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chunk = data.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chunk.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 78;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ mask);
            }
            encoded[count++] = new String(chunk).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "W\255n#\351\316\220\\\263^`\177\243\215\020\274\353\023\330\240J\206D9\014\202C\001\372-\266!s\346?N\352 \331\241\371e\255\241\\\260.\324\224\010\237\350w\270,F\027\305\013<\304E\311:4\256\002p\202_\302\346\261X\223\311#\253i\234\2516\367\227l\377d{)\255t'\203\015\364\004\\\321\0317\312b\374\216\316C\324\201\036\225\001\343\262q\277\252R\227\033`n\345I\031\353r\357C\024\354'_\265y\273\306\363}\274\376\005\322I\336\214\031\300\261\025\337&^\006\232R^\243O\321+k\367`\027\007d\030\205\"\362\224.\006,\375\377\223\212\016\012Y\312\252!\347J\221I/\255\003\303\324;\004\030U%\231\020\356\350\341J\305\001\311?\000~\031l\2033\316\302\015/\365b\023J\023\010\235\036\260Y,$\001,\006S\347\362\324y\345\015\233\321\310\315\3616 G\3415f\321|\234LY\021\003\005\037\376\346\263\215\2678-;%\223Mvy\303\311b\263\351\003\200\317~\235_St\353d\314w:K;\325\310\371r2'\267\216\203\010e@\264\224^ol\342\211\256\221X\034,;8^\232\003\203\310\342\224\300\331\012q\227\360\016\357(g1 \275\022z\356\024k\252a\325[\210\006,\237\235\333C\222\337i\252?-\301\226\025\227\277\221\342\266\347\205\243\350\3754~\374\037-a\2548\021\221~\360\036\371\001a,\016\013a\353L\253\373M\264\343,?\036\2467\224,\022\345\035\337Hc!K[7X\373\217\345\242\220j\372\254\031\272v\225\324n\345\341i\033t#q\030=\245<\324k\252\347\333\210\274\230\"\274\007\234\237\234.\254\316\2322p\350\037V\317Q\231\306\003R\356>\032y\211k\363dH,\224MK\016\274\276\230\012,J\212\242r\372\015\2164J\346\245\354>\023\263\245\377\001P\010\241\342\260\306E\314\350f\010)\350\277\335!\026\242\322\010\374:\220\232-X\252\340\013_\317\315\354\035\304\317\246\340\033y\007\037\365\352\237\037#\223\004h\307!-\016x\252R\030\202\021\351a\370`I<A\341\u02deQ-\262\215q\316p\334j\334\205\313r\270\364\372\026c\"\217\025\377\341d}x\357\226\034\263\033^D\264\326\245\3070f\003F\341:\364\347i\024\244\323\374\005\263uQ\244\010j}\010\251\031\370\336\314\006\025\201\333\376Q\222+\243\036\276Hj$\353\324\371D\264\252I\027\221r\354s\243\265\225\340\235\003q)\365[\032\240\264\302\3375\231\006[\332\002\357\212\\\316\017\202*\031\236]w`\030\326\015:i\377+\222\324oyLD\260\"u\004Q\276T b\215\\\363\343R\034\211\015\206u\\\357\223\330\243\242\322\207a\006ws\320\327#\372\340\213\371 P\011\230\245\216\002\342P\311\307\374%L\331H\333\305\377\302Ik8\370\353\332\240\210i\320\315\324=\302ix \002\262\304\016Z\353\331H\246\357\363\247\013'\024\034*uc\327\331\367p5*\314\233\201\031x\035<\270\265\240\252q\242\306\332\205\262Y\331\343x\370\337%j\315\332\364\255\021\365]\310/\343'\320vl'15\206t\332\206\363,\312k[\036N\324<Pno\266\340N\277l\310\334\360\226\317\">\005\0167\215w$g\025P\025\007\224\020UBc\376 N\221@\243\264\301\233,\376Q:{w-\206\211\372yi\034\232\374\016Y&k\332\023\377\251Z\211hfQ\2475D\011n&\262M\235\375l\231pp\013\316oh\320\356\273\266N|\241\221\265\327k\240\032\244\366`\237\034,V\033\373 rG\331\311\2364\225\025MG\3248R\205\301\\\273\313\023,\315J\207\014[\343\225\017\274\206\001n\305\234\264\361v0\340\301\035|\275\013K2\342d\203\337\334\030\237{4$\350H\210'\241p\367\201\337\3072K\273y\307\311\335\210\024\326\207\244T^}y\242\324\225:E\257$\255/\361\177\367\033s\263S\267\312\001\261\276?e\370i\373M\364\213A3\216\257\234\214\000\213\3403\352'\326G\223\371\342\225\306\026\305\233\336\244y~\265\206R\335^6\0252\363h\021\332\200\261\211\177\266\342\301\321\205\261\217\215_\321\015\241E*bP\323\216\"\032n\347\300\251\376\256;\313\257l.\011[\343J\356|=\037*\241FX\335\367?\245v\361e\354\024\010P\353\277\211\266\0239\371\303!\2621\311\242a\237\006W\315\277_l\017\223(g\371hd\306\305\003\333\240\\8+h\321O\213u\242l\370\026i\035\251\272\2258\006Es4\371DU\032\327\252F\371\036F\216\227,n\304i\205t\326Yx\301\226qU#\275\351\012\311\020\027m5\017Ly\300\217\025#&\261\006_[\362\252Z\242t\035j\256Z\002\372\273\321\267&\016aL\247\253+&\311'=\260\004O)\000\030\001\261\015\033\000\370b\343\024\344N\350\016\224t=\003\314k\314\007<\365\0335Z\316-\005)\312\242\364R\010*\216\006Y\247^\015\211\006*\014\300?\020\011#P\005\222\210un\360\376\003[\3667\034\002\000 \326v\221c\031\022\201\000D\245\001\253\300\275\240\261*\346y\036#p\377n\023\375\3501i\341\244\211;r\014C\335\375sN\246)?\225\371\336\243\363\3104j%\242<|\240\360J\033%2e\370\010\310\000\217\322<\346(\226h\373\314\033U\017\267\274\235\370\244!m<&\3476\207G\032U\247\215\255\322v\036\014\312\267\371k\367\264P /\023\025\276\376\013\323\332[ \300L[}\340\325\003$\353\314\202\217FQE\026\214 OA\013\0130\253\2571\005\317\036\304\272D(\244\320\263C6\227\007s\370\207\343D\222\303\006!uKD\345\351\010dx\331\216\210\244\350\326\u0111\251\007\255\310\222f\014\311\345~t\237L23\253\356I=\312\366W\235q\362\332\036\302\"9\334\017\274\236\311\340$\230\032\033\231_\233\020\323\365\2227\003\216\037\3756\230\237P\014W\375\034z\016\357N\207O:\240\301\356\331\274\243\277S\2104\020\355\247\300\012\252L\247U\035\204\025\326\224\024K\365\373ze\014\247\234\233\022\321e\315:\211lb\351\200\314-uO\244^M\275;$\341\011\023h6\317\035\004J\272}ON\251~\364\015\375J\273\235\375\022\013\013B6\024\255\316cwL\320\006NK\315\270\205\364*\004\214k\001L\356\355\370p\311\201&\253\360\325\351R\256T\306!\232\322\022\321\341s-\376\017JO\335\365F\335\003c\300\277\022\336\352'\351\012?>\315.\237/\260\034\013\004\357\245\342\340\324\355\262L3\004O\275\2764\316\2103\256U\304?t\"S\227\0273\002\250\304\022\025\222\230\320p\371\012G\206\243\276\270KV\203\322\221\032\205\202r3\211\006\317\007\257<\004\031$\004\036\030\353$\002\332D9\3470\302\377@th|s\002B~\240.R\352\037\237\371/@\311\335\036\342\203\243\015:\330\326\025_\355\216_A\026\336\315.GO\023qJ\0116\177\303\203)\261\254\355\2514\302G<$\353\231\027'f{\223\205\317T\336\323\217\306^\222\243wc\036\260\237\312\377\342\336'p\254z\036/1\233\253OQ\013\364\023\003\252\271\362\353!Q\361\015g\341\0234\321\321\242\022s=0\224\033\026\371\221ao\2156H/\276\333\206\263\315\274//')\003XZ\024\367-\264\301\334\247\370\233\024\026\031\306\204.\360V\315\303\245\374\014\031\036\240\364\305\211^\035\2764\177\337\015\261O\247\347q\263K\224\371o\311\342\314\021\325=\003[\313\211\267\217\222\233\237\024\005S\276\220&\021\"\367\375\002\024\242L\352\3557p\201\370\341\001\306\321\035|J\027a\305S\346Y\301\257\242\246x\352\347\274\272\270\002\325Zf4\340S;3'\231\u011bz\351\327\025\335\335\345\276\330\220\323B\270\211\255\334=\247G\027\271\354t\006\3174\271\037\326\202Bxop\263=k#\363l\244\261<\315'N\014@\320`e y#v'1\271Z\301\216\265q9T\241@}\216U0\313\236Q\364U\300\253s\320\023\344\320\221\350\356\364\363(83\311\277Ne\015\266\342\335A\324\2518\022\360\324.\261\226R\036\273\376\2335y\021\366TL\031\017\256\316\234\215Qj\326\244\301\240 \365D\011I\343J\227M&#e\320\3459\353{\026#\024\312\242g\333\270\360\023\310^\035Q9\343\314\354\270SsO\243?\373\370\344+<\222o\301\363+\3257V\277\037\012M\336S2\276\025\364\324\332\201\004\211;N\305\250\224\037\307\253\346\232\2638j\206\316\371Z\036\361\252\274\227d/\000\244\013\273\304\207\260k&\212D\2138\313\341\374}\264\235Mn\331F<\365@\256\342\311\231\356{8>7\205\216\234\373\333IH\236v\216\0106H\260,\266r>\322\323\257\326\212\020d\033\2604\357\316\214\306\250A\014\213!\317\232]\015\032&\3313\323\351d\274iJw>^\007[Y\003}P\307l\001'\026:\026\306\272j9 '\031`\2656\007\323\001\030\036\005\362\027\300\307\315@\374\220\2675\211\3704{\301\247h6\314|t\007\262\000\265Q\270i\214le\3155X\307\223\320Ue\364\237\203w\356\346\007\340H\347\251\013\335\350\352u\"\202\221wk\255\222\350:\361\036\353>\323X\200\342\304\017\273\2273\3519\204\234\3571\234\012\231\024{\347\207\214{\227R\034\006|R\220\355\267\004\2771\350\335\276\036\350\204\356I,\255\033\030;\033\341\217\350\272\272``M_1#S\311\370j\366q{\0207\311\312\364\365\320\020\216\036,\2405\313\031J2\334\242\002\234\0354\022\213\330\345\215l\307\037\012\022\346\374\006\316i\273\315y\227\350\363d\037\240\351Au\036 \243Z\014\356\035\214\211\234$\036x \177\276\253M\274R\020|1\024\013\231\353\025h\006T\254\264\214Y\364\010V\376Mr\257?\264\030\015T\201p\\\237\227\024W\262\257\306v\373\006Q$\320$ie\0075\264Oj]\243\340\234@\036\220\3535\002\370Es\371\257\266.\352L\246BP\267\330\204\233\200\232\011\203\223\362{J\353\326\"0\365\375\035\032\337\377T\265\356\2314\3553\\%\004\251\364\304K\211\243\272\024\245\3749\261\000\216\275\350*\325\234\035#\256\327A|\370\303\215\350-\351\323d2sP}\246\364b\266@V\177\370\202\"\017\\\311{\320\321.IW~\023h\325\322\353U\0053\367X%7-\021dX\\\271\011>5C9;\30760\333\314\355!\177\350\010`;\023\333\3151\335e \355\360\375\324?\372\003r\211\015\005/5b\013J\303\034\262\033~D\260\326\023\276%\037\364!_\236\006[\374\213| \201G\253\251\201u\251OTq\242\011+\177V\362N\300\301\302\004\360{\276\230?\232\266;\251K\340NE\212W\014\222w\023e\301\345),\217\020_\226\367/\235Ul\025\276\262B\223\326\272`\360\275\023%\376\"\017\007T\355\236/\027\363\253\354C\033\345L\365\335|X\003\351`\263\347\371\234@\353\255\341\344\026\221\327\277\006\024\2658P\202K{[\264\315\341-\332\203\001,\250\345\204\316\026\033\340\341\"\307\347]\301\342\211J\300\315\206\024\210\232\227\277&\271j\243Q\211I\322\221\365\365\320\263\255\362\250\234\270\010C\311\315\2642\264\231\305\237[\367?\u02e8o\013uI\211Vo\317\211\276\371\207\3751\005\313(E\345K\355g\376w\236\032\223\332\223:\352oz\222\021a?\250y\020\245\203F\270h\340\345\225\355\332\302w\215\311\273\033\211\037t\345\226q/\37583F\037\006\311\2158@|\302\004\345\255\032\345\307bsn\261\217\216a\017\021\337\371\032il2O\0172\237\3428\253\321<W\345J\324S\363\336\264z\011\313z\262\006\215\276\025\034TY\204\313X\301\015U\020\227\341SWS@\011H\3367\245\021\\\253\2337\033\312\003\232\356\344\011\020`\032)\222\234\364@\245\376\357l\3034A\206\254\004p\321a7\276bJ\372zO\332$\236Y\000V\301*\364\301\344\216\257\300`\364\311C\352\025\234B]\314\363W^\347\306J\\\021I\010\2734\352`zV:\0312\333\356\215\373\310\312\024\022IfC\022p(F;\373|M8\265bA\244\246\311=\320(\322F\336\030\341\222U\305\347Ns\211\021G\246\022\026\356P\253\343\311\255\231g9\344\217`E\342\252/p\362\373\224\226\367\251\363\255\335\020\204Syg\376\034\030\302\312\317\025h7\204w,Y\210\035\341d|E9\344\266\011_\260W\243\347`q\330\313JI\013AM\002\341v\017y\236r\025\251\342+\"\301\217\235M\220\376N\264\326&u\"\251;\274\254\303J^\264\210\223\321|\213\262\222\3679\307\215\220\257\223\020\257X\202\273\345\203\375``\331\222\012\021La\036\015f\254\212\006\256%\250t\335\0140m\205\355\324\3505\322\230\037\270\201\351C3\017\360_\373\272s5\216\250\377\322\376\036\301G\304\273\023U\275\371\033\334g\343+7\013*\364k.\371\006\260\341\341\365\217C\341\330\332>\352h\232\010-\245oC_e\020m\242Z\274\307\317S\275\360~\352B\215|\007\016\230s}\003\257{q6}M\215v\340\177\270X\371:h\003\227\251\030\270\037mU\206\246\230\2750\301B#\027\335Y\304\206\363u1`\332{\206:!\265\201\211h\3306\362\376\231#D\271\336\306J}u\367$\272\003\372f\024\377.\324cF\321|k\340i\216\237t\215\275\035\234\005M\035Y\362\202S\311\356\244\026\321x\267\264\214+F4\244\330i\246WG\252\015p\254\354|\224\265>\235ao\221YcDh\032\277\346\211\357\235\326\025\005\037w\262\202R\241\207\377\033\015x\316\330{\361\365wZ\343_\3615\312\367w\2219\220\315\212\360\361\023\354\346H\036`X\025\312\371\256\351\234K\370\314PW\366\235\003\345\221-\227\231\252\271n\336\365\034B\364\225\311C\217\315\010\350\343\020\255\217\004\033Q\243\332\205\251\025\011\240\247 \302\322\354\211\355\213\371\353\366\206Y\346\030G";
            dataLength = data.length();
            chunkLength = '\u00a4';
            position = -1;
        }
        encryptedStrings = encoded;
        decodedStrings = new String[68];
        firstPreloadedText = decodeString(2541, 32602);
        secondPreloadedText = decodeString(2545, 190);
        thirdPreloadedText = decodeString(2546, -17575);
        fourthPreloadedText = decodeString(2523, 3087);
        log = Logger.getLogger(BaseRelationalQueryResultProvider.class.getName());
        rb = ResourceBundle.getBundle(decodeString(2504, 22834));
        exportToWkb = OperatorExportToWkb.local();
        operatorExportToWkt = OperatorExportToWkt.local();
    }

    //Constructor for the base query result provider
    public BaseRelationalQueryResultProvider(Connection conn, String serviceName, String tableName, JSONObject fieldInfos, String where, String whereFromLayerDef, String queryDefinition, String userName, String creatorFieldName, String spatialRel, Geometry geometryFromLayerDef, Map<String, Object> srids, final JSONArray lodInfos) {

         //set the database connection
        this.connection = conn;

         //set the service name
        this.serviceName = serviceName;

         //set the table name
        this.tableName = tableName;

         //set the field infos
        this.fieldInfos = fieldInfos;

         //set the where clause
        this.where = where;

         //set the where clause from the layer definition
        this.whereFromLayerDef = whereFromLayerDef;

         //set the query definition
        this.queryDefinition = queryDefinition;

         //set the user name
        this.userName = userName;

         //set the creator field name
        this.creatorFieldName = creatorFieldName;

         //set the spatial rel
        this.spatialRel = spatialRel;

         //set the geometry used for the query
        this.geometryFromLayerDef = geometryFromLayerDef;

         //set the srids
        this.srids = srids;

         //set the level of detail info
        this.lodInfos=lodInfos;
    }

    // Builds the where clause used for the queries.
    private String buildWhereClause() {

         //string buffer to hold the where clause
        StringBuffer buffer = new StringBuffer();

         //flag that indicates an and/or is needed between clauses
        boolean needAndOr = false;

         //if there is a query definition (layer definition query)
        if (this.queryDefinition != null) {

            buffer.append("(");

             //add the query definition to the where clause
            buffer.append(this.queryDefinition);

            buffer.append(")");

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
        if (needAndOr && this.where != null) {
            buffer.append(decodeString(2553, -28358));
            needAndOr = false;
        }

         //if there is a where clause (from a query)
        if (this.where != null) {

            buffer.append("(");

             //add the where clause to the where clause
            buffer.append(this.where);

            buffer.append(")");

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
        if (needAndOr && this.whereFromLayerDef != null) {
            buffer.append(decodeString(2471, -3344));
            needAndOr = false;
        }

         //if there is a where clause (from a layer definition)
        if (this.whereFromLayerDef != null) {

            buffer.append("(");

             //add the where clause to the where clause
            buffer.append(this.whereFromLayerDef);

            buffer.append(")");

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
        if (needAndOr && this.spatialRel != null) {
            buffer.append(decodeString(2471, -3344));
            needAndOr = false;
        }

         //if there is a spatial relationship
        if (this.spatialRel != null) {

             //and the spatial relationship to the where clause
            buffer.append(this.spatialRel);

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //if needed, add the and/or to separate the clauses
        if (needAndOr && this.userName != null && this.creatorFieldName != null) {
            buffer.append(decodeString(2471, -3344));
            needAndOr = false;
        }

         //if there is a user name and creator field name
        if (this.userName != null && this.creatorFieldName != null) {

             //add users edits to the where clause
            buffer.append("(");
            buffer.append(this.creatorFieldName);
            buffer.append(decodeString(2556, -24161));
            buffer.append(this.userName);
            buffer.append(decodeString(2496, -30610));
            buffer.append(this.creatorFieldName);
            buffer.append(decodeString(2549, 27450));
            buffer.append(decodeString(2529, 4339));
            buffer.append(decodeString(2540, 9185));

             //update the flag so that an and/or will be added if there are additional clauses
            needAndOr = true;
        }

         //get the string value of the where clause
        String whereClause = buffer.toString();

         //return either the where clause or null if the where clause is empty
        return whereClause.isEmpty() ? null : whereClause;
    }

    // Calculates the statistics used for univariate classifications.
    @Override
    public ClassificationStatistics classificationStatistics(esriClassificationType classificationType, esriNormalizationType normalizationType, String normalizationField, String classificationField) throws RendererException {

         //classification statistics that will be returned
        ClassificationStatistics classificationStatistics = null;

         //prepared statement to execute query
        PreparedStatement statement = null;

         //result set from query
        ResultSet resultSet = null;

         //java sql blob that represents the spatial filter geometry
        Blob blobSpatialFilterGeom = null;
        try {

             //base query to be followed
            String baseQuery = null;

             //create the base sql query
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByNothing)) {
                baseQuery = MessageFormat.format(decodeString(2506, -8270), classificationField, this.tableName);
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByLog)) {
                baseQuery = MessageFormat.format(decodeString(2498, 20150), classificationField, this.tableName);
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery = MessageFormat.format(decodeString(2539, 19281), classificationField, normalizationField, this.tableName);
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByPercentOfTotal)) {
                baseQuery = MessageFormat.format(decodeString(2521, 14600), classificationField, normalizationField, this.tableName);
            }

             //get the where clause after calling buildwhereclause
            String whereClause = this.buildWhereClause();

             //if there is a where clause
            if (whereClause != null) {

                 //append the where clause to the query
                baseQuery = MessageFormat.format(decodeString(2532, -11638), baseQuery, whereClause);
            }

             //log the query
            log.finer(baseQuery);

             //prepare the statement
            statement = this.connection.prepareStatement(baseQuery);

             //if there is a spatial relationship
            if (this.spatialRel != null) {
                byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
                if (this.srids != null) {
                    if (this.srids.get(decodeString(2511, 9686)) != null) {
                        statement.setInt(2, (Integer)this.srids.get(decodeString(2534, -31057)));
                    }
                }

                 //if the logging level is set to finer, log the well-known text
                if (log.isLoggable(Level.FINER)) {
                
                    String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                     //log the well-known text
                    log.finer(this.serviceName + decodeString(2518, -7387) + toWKTresult.toString());
                }
            }

             //execute the statement that will create the stats for this field
            resultSet = statement.executeQuery();

             //store the calculated statistics if they exist
            if (resultSet.next()) {

                 //get the stats from the result set
                double max = resultSet.getDouble(1);
                double min = resultSet.getDouble(2);
                double mean = resultSet.getDouble(3);
                double stddev = resultSet.getDouble(4);
                double sum = resultSet.getDouble(5);

                 //create the classification statistics to be returned
                classificationStatistics = new ClassificationStatistics(max, min, mean, stddev, sum);
            }
        } catch (Exception exception) {
            throw new RendererException(RendererErrorCode.CLASSIFICATION_QUERY_ERROR, exception);
        } finally {
            try {
                if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();
                if (statement != null) statement.close();
            } catch (SQLException ignored) {}
        }
        return classificationStatistics;
    }

    // Helper method to bind a blob used as a query parameter.
    private Blob bindBlob(Connection connection, PreparedStatement statement, int i, byte[] value) throws SQLException {
        Blob blob = connection.createBlob();
        blob.setBytes(1L, value);
        statement.setBlob(i, blob);
        return blob;
    }

    // Determines how many unique values exist for a specific field as well as how many times each
    // unique value occurs.
    @Override
    public List<ClassFreqRecord> classificationFrequency(esriNormalizationType normalizationType, String normalizationField, String classificationField) throws RendererException {

         //list of frequency records to be returned
        List<ClassFreqRecord> frequencies = new ArrayList<ClassFreqRecord>();

         //prepared statement to execute query
        PreparedStatement statement = null;

         //result set of query
        ResultSet resultSet = null;

         //java sql blob that represents the spatial filter geometry
        Blob blobSpatialFilterGeom = null;
        try {

             //create the base sql query
            StringBuffer baseQuery = new StringBuffer();
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByNothing)) {
                baseQuery.append(MessageFormat.format(decodeString(2536, -14995), classificationField, this.tableName));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByLog)) {
                baseQuery.append(MessageFormat.format(decodeString(2508, -28388), classificationField, this.tableName));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery.append(MessageFormat.format(decodeString(2500, -24169), classificationField, normalizationField, this.tableName));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByPercentOfTotal)) {
                baseQuery.append(MessageFormat.format(decodeString(2507, -7410), classificationField, this.tableName));
            }

             //select the unique values and their corresponding frequency
            baseQuery.append(MessageFormat.format(decodeString(2526, -4918), classificationField));
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery.append(MessageFormat.format(decodeString(2543, 13040), normalizationField));
            }

             //get the where clause after calling buildwhereclause
            String whereClause = this.buildWhereClause();

             //if there is a where clause
            if (whereClause != null) {

                 //append the where clause to the query
                baseQuery.append(MessageFormat.format(decodeString(2525, -13991), whereClause));
            }

             //add the group by operation
            if (normalizationType.equals(esriNormalizationType.esriNormalizeByNothing)) {
                baseQuery.append(MessageFormat.format(decodeString(2537, 18630), classificationField));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByLog)) {
                baseQuery.append(MessageFormat.format(decodeString(2550, -8615), classificationField));
            } else if (normalizationType.equals(esriNormalizationType.esriNormalizeByField)) {
                baseQuery.append(MessageFormat.format(decodeString(2501, 23462), classificationField, normalizationField));
            }

             //log the query
            String query = baseQuery.toString();
            log.finer(query);

             //prepare the statement
            statement = this.connection.prepareStatement(query);

             //if there is a spatial relationship
            if (this.spatialRel != null) {
                byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
                if (this.srids != null) {
                    if (this.srids.get(decodeString(2534, -31057)) != null) {
                        statement.setInt(2, (Integer)this.srids.get(decodeString(2534, -31057)));
                    }
                }

                 //if the logging level is set to finer, log the well-known text
                if (log.isLoggable(Level.FINER)) {
                
                    String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                     //log the well-known text
                    log.finer(this.serviceName + decodeString(2519, -13434) + toWKTresult.toString());
                }
            }

             //execute the statement that will retrieves the frequencies of all values
            resultSet = statement.executeQuery();

             //create frequency records for each unique value
            while (resultSet.next()) {

                 //create the frequency record object and set the corresponding value based on normalization type
                ClassFreqRecord freqRecord = null;
                if (normalizationType == esriNormalizationType.esriNormalizeByPercentOfTotal) {
                    Double value = resultSet.getDouble(1);
                    Integer frequency = resultSet.getInt(2);
                    Double proportion = resultSet.getDouble(3);
                    freqRecord = new ClassFreqRecord(value, frequency, proportion);
                } else {
                    Double value = resultSet.getDouble(1);
                    Integer frequency = resultSet.getInt(2);
                    Double proportion = Double.NaN;
                    freqRecord = new ClassFreqRecord(value, frequency, proportion);
                }

                 //add the freq record to the list of freq records to be returned
                frequencies.add(freqRecord);
            }
        } catch (Exception exception) {
            throw new RendererException(RendererErrorCode.FEQUENCY_QUERY_ERROR, exception);
        } finally {
            try {
                if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();
                if (resultSet != null) resultSet.close();
                if (statement != null) statement.close();
            } catch (Exception ignored) {}
        }
        return frequencies;
    }

    // Determines the unique values for specific fields and counts how many times each value occurs.
    @Override
    public List<ClassUniqueValRecord> classificationUniqueValues(String[] uniqueValueFields) throws RendererException {

         //list of unique value records to be returned
        List<ClassUniqueValRecord> uniqueValues = new ArrayList<ClassUniqueValRecord>();

         //prepared statement to executed query
        PreparedStatement statement = null;

         //result set of query
        ResultSet resultSet = null;

         //java sql blob that represents the spatial filter geometry
        Blob blobSpatialFilterGeom = null;
        try {

             //use at most three of the unique value fields
            int numVals = Math.min(3, uniqueValueFields.length);

             //create string builder (a mutable character string) that will hold the query
            StringBuilder queryBuff = new StringBuilder();

             //create a comma separated list of the fields
            String infoFieldName = decodeString(2557, 24907) + uniqueValueFields[0];
            for (int i = 1; i < uniqueValueFields.length; i++) {
                infoFieldName = MessageFormat.format(decodeString(2548, -15275), infoFieldName, uniqueValueFields[i]);
            }

             //append the unique value and count of each unique value to the query
            queryBuff.append(MessageFormat.format(decodeString(2516, 5468), infoFieldName, this.tableName));

             //get the where clause after calling buildwhereclause
            String whereClause = this.buildWhereClause();

             //if there is a where clause
            if (whereClause != null) {

                 //append the where clause to the query
                queryBuff.append(MessageFormat.format(decodeString(2531, 28634), whereClause));
            }

             //add the group by operation
            queryBuff.append(MessageFormat.format(decodeString(2551, -9353), infoFieldName));

             //order by value ascending
            queryBuff.append(MessageFormat.format(decodeString(2554, 12331), infoFieldName));

             //log the query
            String query = queryBuff.toString();
            log.finer(query);

             //prepare the statement
            statement = this.connection.prepareStatement(query);

             //if there is a spatial relationship
            if (this.spatialRel != null) {
                byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
                if (this.srids != null) {
                    if (this.srids.get(decodeString(2534, -31057)) != null) {
                        statement.setInt(2, (Integer)this.srids.get(decodeString(2534, -31057)));
                    }
                }

                 //if the logging level is set to finer, log the well-known text
                if (log.isLoggable(Level.FINER)) {
                
                    String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                     //log the well-known text
                    log.finer(this.serviceName + decodeString(2519, -13434) + toWKTresult.toString());
                }
            }

             //execute the statement that will retrieves the frequencies of all values
            resultSet = statement.executeQuery();

             //create a unique value record for each unique value of each unique value field
            while (resultSet.next()) {

                 //array of values from the result set
                Object[] values = new Object[numVals];

                 //get the values from the result set
                for (int i = 0; i < values.length; i++) {
                
                    values[i] = SQLUtil.getValue(resultSet, i + 1, this.fieldInfos.getJSONObject(uniqueValueFields[i]).getInt(decodeString(2552, -404)));
                }

                 //get the frequency of the unique value
                int frequency = resultSet.getInt(values.length + 1);

                 //create the unique value record with the unique values and their corresponding frequency
                ClassUniqueValRecord uniqueValRecord = new ClassUniqueValRecord(frequency, values);

                 //add the unique value record to the list of unique value records to be returned
                uniqueValues.add(uniqueValRecord);
            }
        } catch (Exception exception) {
            throw new RendererException(RendererErrorCode.UNIQUE_VLAUE_QUERY_ERROR, exception);
        } finally {
            try {
                if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();
                if (resultSet != null) resultSet.close();
                if (statement != null) statement.close();
            } catch (SQLException ignored) {}
        }
        return uniqueValues;
    }

    // Computes the Statistics of a given Field that are used for Unclassed LOD dependent rendering.
    @Override
    public JSONArray classificationUnclassedLODValues(JSONObject lodInfoStatParams) throws RendererException {

         //stats object holding all values to be retuned
        JSONArray lodAllInfoStatValues = new JSONArray();

         //prepared statement to executed query
        PreparedStatement statement = null;

         //java sql blob that represents the spatial filter geometry
        Blob blobSpatialFilterGeom = null;
        try {

             //allow only lod indexes from the lod infos presents in the paramater keys to be requested
            String[] keys = JSONObject.getNames(lodInfoStatParams);
            Set<String> incomingkeys = new HashSet<String>(keys == null ? Collections.<String>emptyList() : Arrays.asList(keys));

             //go through every lod info
            for (int index = 0; this.lodInfos != null && index < this.lodInfos.length(); index++) {
                if (keys != null && !incomingkeys.contains(String.valueOf(index))) {
                    continue;
                }

                 //get the lod in use
                JSONObject lodInfo = this.lodInfos.getJSONObject(index);
                String lodType = lodInfo.getString(decodeString(2512, -12762));

                 //stats of every level of this lod
                JSONArray lodInfoStatValues = new JSONArray();
                JSONObject lodLevel = lodInfo.getJSONObject(decodeString(2530, 17830));
                for (int lodLevelId = lodLevel.getInt(decodeString(2502, -29726)); lodLevelId <= lodLevel.getInt(decodeString(2497, -16426)); lodLevelId++) {

                     //generate the where clause if it exists
                    String whereClause = this.buildWhereClause();
                    String query = null;

                     //get the jsonobject stats params for this lod index
                    JSONObject lodindexParams = lodInfoStatParams.getJSONObject(String.valueOf(index));

                     //build the query according to lod type
                    if (lodType.equals(decodeString(2503, 9680)) || lodType.equals(decodeString(2544, 16818))) {
                        if (lodType.equals(decodeString(2533, -9252))) {
                            if (whereClause == null) {
                                query = MessageFormat.format(decodeString(2468, 9058), lodindexParams.getString(decodeString(2509, 3995)), lodindexParams.getString(decodeString(2542, 24477)), this.tableName, decodeString(2520, -30286), Integer.valueOf(lodLevelId));
                            } else {
                                query = MessageFormat.format(decodeString(2527, 23304), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), this.tableName, whereClause, decodeString(2499, -3696), Integer.valueOf(lodLevelId));
                            }
                        } else {
                            String lodSRID = decodeString(2513, 3439) + String.valueOf(Util.getLodSrid(lodInfo));
                            if (whereClause == null) {
                                query = MessageFormat.format(decodeString(2510, -14841), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), this.tableName, lodSRID, Integer.valueOf(lodLevelId));
                            } else {
                                query = MessageFormat.format(decodeString(2517, 14629), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), this.tableName, whereClause, lodSRID, Integer.valueOf(lodLevelId));
                            }
                        }
                    } else if (lodType.equals(decodeString(2522, 15342)) || lodType.equals(decodeString(2524, -25702))) {
                        String sridPrefix = lodType.equals(decodeString(2547, 739)) ? decodeString(2515, -30756) : decodeString(2538, -1512);
                        String lodSRID = new StringBuilder().append(sridPrefix).append(String.valueOf(Util.getLodSrid(lodInfo))).toString();
                        if (whereClause == null) {
                            query = MessageFormat.format(decodeString(2559, 5926), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), ((Integer) this.srids.get(decodeString(2534, -31057))).toString(), Integer.valueOf(lodLevelId), lodSRID, this.tableName);
                        } else {
                            query = MessageFormat.format(decodeString(2469, 18756), lodindexParams.getString(decodeString(2505, -32511)), lodindexParams.getString(decodeString(2514, -11308)), ((Integer) this.srids.get(decodeString(2534, -31057))).toString(), Integer.valueOf(lodLevelId), lodSRID, this.tableName, whereClause);
                        }
                    } else {
                        throw new JavaSDSException(SDSErrorCodes.UNKNOWN_LOD_TYPE.getCode(), rb.getString(decodeString(2558, -25588)), null);
                    }

                     //log the query
                    log.finer(query);

                     //close the statement of the previous level
                    if (statement != null) statement.close();

                     //prepare the statement
                    statement = this.connection.prepareStatement(query);

                     //if there is a spatial relationship
                    if (this.spatialRel != null) {
                        byte[] spatialFilterGeom = exportToWkb.execute(0, this.geometryFromLayerDef, null).array();
                        if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();
                        blobSpatialFilterGeom = this.bindBlob(this.connection, statement, 1, spatialFilterGeom);
                        if (this.srids != null) {
                            if (this.srids.get(decodeString(2534, -31057)) != null) {
                                statement.setInt(2, (Integer)this.srids.get(decodeString(2534, -31057)));
                            }
                        }

                         //if the logging level is set to finer, log the well-known text
                        if (log.isLoggable(Level.FINER)) {
                        
                            String toWKTresult = operatorExportToWkt.execute(0, this.geometryFromLayerDef, null);

                             //log the well-known text
                            log.finer(this.serviceName + decodeString(2519, -13434) + toWKTresult.toString());
                        }
                    }

                     //execute the statement that will create the stats for this field
                    ResultSet resultSet = statement.executeQuery();

                     //process the result
                    JSONObject lodStatJSON=new JSONObject().put(decodeString(2470, -7845), JSONObject.NULL).put(decodeString(2555, -7243), JSONObject.NULL);
                    if (resultSet.next()) {
                        Double minVal = resultSet.getDouble(1);
                        Double maxVal = resultSet.getDouble(2);
                        lodStatJSON = new JSONObject().put(decodeString(2528, 5483), minVal.isNaN() ? JSONObject.NULL : minVal).put(decodeString(2535, 25540), maxVal.isNaN() ? JSONObject.NULL : maxVal);
                    }
                    lodInfoStatValues.put(lodStatJSON);
                }

                 //fill the array of values based on the lod order
                lodAllInfoStatValues.put(lodInfoStatValues);
            }
        } catch (Exception exception) {
            throw new RendererException(RendererErrorCode.UNIQUE_VLAUE_QUERY_ERROR, exception);
        } finally {
            try {
                if (blobSpatialFilterGeom != null) blobSpatialFilterGeom.free();
                if (statement != null) statement.close();
            } catch (SQLException ignored) {}
        }
        return lodAllInfoStatValues;
    }

    private static String decodeString(int index, int password) {
        index = (index ^ 0x09E6) & 0xFFFF;
        if (decodedStrings[index] == null) {
            char[] dataChars = encryptedStrings[index].toCharArray();
            int key = 0;
            int i;
            switch (dataChars[0] & 0xFF) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 195;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 89;
                    break;
                case 4:
                    key = 190;
                    break;
                case 5:
                    key = 107;
                    break;
                case 6:
                    key = 180;
                    break;
                case 7:
                    key = 118;
                    break;
                case 8:
                    key = 23;
                    break;
                case 9:
                    key = 48;
                    break;
                case 10:
                    key = 106;
                    break;
                case 11:
                    key = 115;
                    break;
                case 12:
                    key = 251;
                    break;
                case 13:
                    key = 44;
                    break;
                case 14:
                    key = 201;
                    break;
                case 15:
                    key = 59;
                    break;
                case 16:
                    key = 111;
                    break;
                case 17:
                    key = 96;
                    break;
                case 18:
                    key = 194;
                    break;
                case 19:
                    key = 17;
                    break;
                case 20:
                    key = 252;
                    break;
                case 21:
                    key = 192;
                    break;
                case 22:
                    key = 90;
                    break;
                case 23:
                    key = 34;
                    break;
                case 24:
                    key = 172;
                    break;
                case 25:
                    key = 9;
                    break;
                case 26:
                    key = 239;
                    break;
                case 27:
                    key = 152;
                    break;
                case 28:
                    key = 78;
                    break;
                case 29:
                    key = 70;
                    break;
                case 30:
                    key = 238;
                    break;
                case 31:
                    key = 188;
                    break;
                case 32:
                    key = 161;
                    break;
                case 33:
                    key = 40;
                    break;
                case 34:
                    key = 26;
                    break;
                case 35:
                    key = 236;
                    break;
                case 36:
                    key = 72;
                    break;
                case 37:
                    key = 175;
                    break;
                case 38:
                    key = 88;
                    break;
                case 39:
                    key = 186;
                    break;
                case 40:
                    key = 212;
                    break;
                case 41:
                    key = 182;
                    break;
                case 42:
                    key = 108;
                    break;
                case 43:
                    key = 235;
                    break;
                case 44:
                    key = 68;
                    break;
                case 45:
                    key = 27;
                    break;
                case 46:
                    key = 146;
                    break;
                case 47:
                    key = 15;
                    break;
                case 48:
                    key = 225;
                    break;
                case 49:
                    key = 214;
                    break;
                case 50:
                    key = 203;
                    break;
                case 51:
                    key = 149;
                    break;
                case 52:
                    key = 22;
                    break;
                case 53:
                    key = 254;
                    break;
                case 54:
                    key = 205;
                    break;
                case 55:
                    key = 77;
                    break;
                case 56:
                    key = 63;
                    break;
                case 57:
                    key = 193;
                    break;
                case 58:
                    key = 196;
                    break;
                case 59:
                    key = 128;
                    break;
                case 60:
                    key = 1;
                    break;
                case 61:
                    key = 19;
                    break;
                case 62:
                    key = 101;
                    break;
                case 63:
                    key = 85;
                    break;
                case 64:
                    key = 139;
                    break;
                case 65:
                    key = 248;
                    break;
                case 66:
                    key = 64;
                    break;
                case 67:
                    key = 82;
                    break;
                case 68:
                    key = 199;
                    break;
                case 69:
                    key = 103;
                    break;
                case 70:
                    key = 253;
                    break;
                case 71:
                    key = 234;
                    break;
                case 72:
                    key = 102;
                    break;
                case 73:
                    key = 176;
                    break;
                case 74:
                    key = 33;
                    break;
                case 75:
                    key = 124;
                    break;
                case 76:
                    key = 230;
                    break;
                case 77:
                    key = 121;
                    break;
                case 78:
                    key = 187;
                    break;
                case 79:
                    key = 62;
                    break;
                case 80:
                    key = 164;
                    break;
                case 81:
                    key = 11;
                    break;
                case 82:
                    key = 38;
                    break;
                case 83:
                    key = 166;
                    break;
                case 84:
                    key = 61;
                    break;
                case 85:
                    key = 84;
                    break;
                case 86:
                    key = 95;
                    break;
                case 87:
                    key = 231;
                    break;
                case 88:
                    key = 10;
                    break;
                case 89:
                    key = 162;
                    break;
                case 90:
                    key = 204;
                    break;
                case 91:
                    key = 20;
                    break;
                case 92:
                    key = 185;
                    break;
                case 93:
                    key = 129;
                    break;
                case 94:
                    key = 54;
                    break;
                case 95:
                    key = 181;
                    break;
                case 96:
                    key = 112;
                    break;
                case 97:
                    key = 73;
                    break;
                case 98:
                    key = 132;
                    break;
                case 99:
                    key = 92;
                    break;
                case 100:
                    key = 249;
                    break;
                case 101:
                    key = 133;
                    break;
                case 102:
                    key = 71;
                    break;
                case 103:
                    key = 151;
                    break;
                case 104:
                    key = 79;
                    break;
                case 105:
                    key = 207;
                    break;
                case 106:
                    key = 168;
                    break;
                case 107:
                    key = 24;
                    break;
                case 108:
                    key = 136;
                    break;
                case 109:
                    key = 93;
                    break;
                case 110:
                    key = 4;
                    break;
                case 111:
                    key = 140;
                    break;
                case 112:
                    key = 160;
                    break;
                case 113:
                    key = 117;
                    break;
                case 114:
                    key = 163;
                    break;
                case 115:
                    key = 135;
                    break;
                case 116:
                    key = 241;
                    break;
                case 117:
                    key = 202;
                    break;
                case 118:
                    key = 228;
                    break;
                case 119:
                    key = 167;
                    break;
                case 120:
                    key = 28;
                    break;
                case 121:
                    key = 210;
                    break;
                case 122:
                    key = 141;
                    break;
                case 123:
                    key = 174;
                    break;
                case 124:
                    key = 74;
                    break;
                case 125:
                    key = 41;
                    break;
                case 126:
                    key = 21;
                    break;
                case 127:
                    key = 91;
                    break;
                case 128:
                    key = 154;
                    break;
                case 129:
                    key = 83;
                    break;
                case 130:
                    key = 67;
                    break;
                case 131:
                    key = 120;
                    break;
                case 132:
                    key = 159;
                    break;
                case 133:
                    key = 206;
                    break;
                case 134:
                    key = 66;
                    break;
                case 135:
                    key = 179;
                    break;
                case 136:
                    key = 244;
                    break;
                case 137:
                    key = 127;
                    break;
                case 138:
                    key = 123;
                    break;
                case 139:
                    key = 153;
                    break;
                case 140:
                    key = 131;
                    break;
                case 141:
                    key = 169;
                    break;
                case 142:
                    key = 49;
                    break;
                case 143:
                    key = 221;
                    break;
                case 144:
                    key = 226;
                    break;
                case 145:
                    key = 50;
                    break;
                case 146:
                    key = 2;
                    break;
                case 147:
                    key = 183;
                    break;
                case 148:
                    key = 119;
                    break;
                case 149:
                    key = 87;
                    break;
                case 150:
                    key = 189;
                    break;
                case 151:
                    key = 215;
                    break;
                case 152:
                    key = 211;
                    break;
                case 153:
                    key = 158;
                    break;
                case 154:
                    key = 157;
                    break;
                case 155:
                    key = 55;
                    break;
                case 156:
                    key = 122;
                    break;
                case 157:
                    key = 12;
                    break;
                case 158:
                    key = 45;
                    break;
                case 159:
                    key = 32;
                    break;
                case 160:
                    key = 178;
                    break;
                case 161:
                    key = 217;
                    break;
                case 162:
                    key = 171;
                    break;
                case 163:
                    key = 109;
                    break;
                case 164:
                    key = 65;
                    break;
                case 165:
                    key = 60;
                    break;
                case 166:
                    key = 222;
                    break;
                case 167:
                    key = 255;
                    break;
                case 168:
                    key = 76;
                    break;
                case 169:
                    key = 143;
                    break;
                case 170:
                    key = 47;
                    break;
                case 171:
                    key = 245;
                    break;
                case 172:
                    key = 165;
                    break;
                case 173:
                    key = 39;
                    break;
                case 174:
                    key = 8;
                    break;
                case 175:
                    key = 13;
                    break;
                case 176:
                    key = 113;
                    break;
                case 177:
                    key = 191;
                    break;
                case 178:
                    key = 80;
                    break;
                case 179:
                    key = 30;
                    break;
                case 180:
                    key = 213;
                    break;
                case 181:
                    key = 0;
                    break;
                case 182:
                    key = 246;
                    break;
                case 183:
                    key = 237;
                    break;
                case 184:
                    key = 14;
                    break;
                case 185:
                    key = 229;
                    break;
                case 186:
                    key = 114;
                    break;
                case 187:
                    key = 53;
                    break;
                case 188:
                    key = 233;
                    break;
                case 189:
                    key = 16;
                    break;
                case 190:
                    key = 29;
                    break;
                case 191:
                    key = 209;
                    break;
                case 192:
                    key = 227;
                    break;
                case 193:
                    key = 3;
                    break;
                case 194:
                    key = 232;
                    break;
                case 195:
                    key = 137;
                    break;
                case 196:
                    key = 35;
                    break;
                case 197:
                    key = 43;
                    break;
                case 198:
                    key = 250;
                    break;
                case 199:
                    key = 75;
                    break;
                case 200:
                    key = 105;
                    break;
                case 201:
                    key = 126;
                    break;
                case 202:
                    key = 198;
                    break;
                case 203:
                    key = 130;
                    break;
                case 204:
                    key = 58;
                    break;
                case 205:
                    key = 247;
                    break;
                case 206:
                    key = 242;
                    break;
                case 207:
                    key = 5;
                    break;
                case 208:
                    key = 46;
                    break;
                case 209:
                    key = 134;
                    break;
                case 210:
                    key = 223;
                    break;
                case 211:
                    key = 56;
                    break;
                case 212:
                    key = 31;
                    break;
                case 213:
                    key = 155;
                    break;
                case 214:
                    key = 177;
                    break;
                case 215:
                    key = 116;
                    break;
                case 216:
                    key = 57;
                    break;
                case 217:
                    key = 18;
                    break;
                case 218:
                    key = 42;
                    break;
                case 219:
                    key = 99;
                    break;
                case 220:
                    key = 36;
                    break;
                case 221:
                    key = 200;
                    break;
                case 222:
                    key = 148;
                    break;
                case 223:
                    key = 216;
                    break;
                case 224:
                    key = 224;
                    break;
                case 225:
                    key = 218;
                    break;
                case 226:
                    key = 150;
                    break;
                case 227:
                    key = 51;
                    break;
                case 228:
                    key = 7;
                    break;
                case 229:
                    key = 219;
                    break;
                case 230:
                    key = 156;
                    break;
                case 231:
                    key = 147;
                    break;
                case 232:
                    key = 69;
                    break;
                case 233:
                    key = 138;
                    break;
                case 234:
                    key = 52;
                    break;
                case 235:
                    key = 97;
                    break;
                case 236:
                    key = 145;
                    break;
                case 237:
                    key = 6;
                    break;
                case 238:
                    key = 100;
                    break;
                case 239:
                    key = 94;
                    break;
                case 240:
                    key = 37;
                    break;
                case 241:
                    key = 170;
                    break;
                case 242:
                    key = 142;
                    break;
                case 243:
                    key = 86;
                    break;
                case 244:
                    key = 144;
                    break;
                case 245:
                    key = 104;
                    break;
                case 246:
                    key = 98;
                    break;
                case 247:
                    key = 220;
                    break;
                case 248:
                    key = 184;
                    break;
                case 249:
                    key = 240;
                    break;
                case 250:
                    key = 110;
                    break;
                case 251:
                    key = 197;
                    break;
                case 252:
                    key = 81;
                    break;
                case 253:
                    key = 173;
                    break;
                case 254:
                    key = 208;
                    break;
                case 255:
                    key = 243;
                    break;
            }
            int result1 = password & 0xFF;
            result1 -= key;
            if (result1 < 0) {
                result1 += 256;
            }
            int result2 = (password & 0xFFFF) >>> 8;
            result2 -= key;
            if (result2 < 0) {
                result2 += 256;
            }
            for (i = 0; i < dataChars.length; i++) {
                if ((i % 2) == 0) {
                    dataChars[i] ^= result1;
                    result1 = ((result1 >>> 3) | (result1 << 5)) ^ dataChars[i];
                    result1 &= 0xFF;
                } else {
                    dataChars[i] ^= result2;
                    result2 = ((result2 >>> 3) | (result2 << 5)) ^ dataChars[i];
                    result2 &= 0xFF;
                }
            }
            decodedStrings[index] = new String(dataChars).intern();
        }
        return decodedStrings[index];
    }
}
