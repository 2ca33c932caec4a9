/*
 * Holds one shared list of file path strings, created on the first instance() call and returned to
 * every later caller.
 */
package grant.standard.gp.player.cache;

import java.util.ArrayList;

public class FileList {

    static FileList obj = null;

    public ArrayList<String> file_list = new ArrayList<String>();

    private FileList(){

    }

    public static FileList instance(){
        if(obj == null){
            obj = new FileList();
        }
        return obj;
    }
}
