package app.cache.init;

import com.oplus.utils.FileEntry;

import java.util.ArrayList;

/**
 * It has a single abstract method, so a lambda or method reference can implement it.
 */
public interface ItemFinder{
  int findIndex(ArrayList<FileEntry> entries,int index);
}
