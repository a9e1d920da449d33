/*
 * Reads typed values from a parsed JsonPath document and turns objects into JSON with Jackson.
 * Each typed getter goes through getString and parses the text. Any failure is swallowed and the
 * type's default returned (false, 0 or empty text), so a real zero cannot be told from an error.
 */
package pub.dat.android.util;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.ReadContext;

public class UtilJson {

    public static String tag = "UtilJson";

    /**
     * parseBoolean never throws: only true, in any letter case, gives true.
     */
    public static boolean getBoolean(ReadContext ctx,String query){
        boolean res = false;
        try {
            String s = getString(ctx,query);
            res = Boolean.parseBoolean( s );
        }catch (Exception ex){
        }
        return res ;
    }
    public static float getFloat(ReadContext ctx,String query){
        float res = 0;
        try {
            String s = getString(ctx,query);
            res =  Float.parseFloat(s);
        }catch (Exception ex){
        }
        return res ;
    }

    /**
     * Example: a value of 3.5 fails parseInt and gives 0.
     */
    public static int getInt(ReadContext ctx,String query){
        int res = 0;
        try {
            String s = getString(ctx,query);
            res =  Integer.parseInt(s);
        }catch (Exception ex){
        }
        return res ;
    }
    public static long getLong(ReadContext ctx,String query){
        long res = 0;
        try {
            String s = getString(ctx,query);
            return Long.parseLong(s);
        }catch (Exception ex){
        }
        return res ;
    }

    public static String getString(ReadContext ctx,String query){
        String res = "";
        try {
            // A missing path or a JSON null ends in empty text.
            Object value = ctx.read(query);
            res = value.toString();
        }catch (Exception ex){
        }
        return res ;
    }

    public static String toJson(Object obj) {
        String res ="";
        // A new ObjectMapper is made on each call. On failure the error is logged and empty text
        // is returned.
        ObjectMapper mapper= new ObjectMapper();
        try {
            res= mapper.writeValueAsString(obj);
        }catch (Exception ex){
            Log.e(tag,ex.toString());
        }
        return res;
    }



}
