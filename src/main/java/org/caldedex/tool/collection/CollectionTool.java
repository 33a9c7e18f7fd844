/*
 * Static helpers that read, search, sort and filter a Collection by position or by a Comparator.
 * Lookups walk the collection in iteration order. The sort and filter methods first build an empty
 * result container, either a default implementation or one created reflectively from the given
 * class, and then copy elements into it.
 */
package org.caldedex.tool.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.caldedex.tool.SortTool;

public class CollectionTool {
    /**
     * Returns null for a null collection or an index outside 0..size-1. A List is read by direct
     * access; any other collection is walked in iteration order, so index 2 of a three-element set
     * is the third element visited.
     */
    public static <T> T get(Collection<T> list, int index) {
        if(list!=null && index < list.size() && index >= 0){
            if(list instanceof List){
                return ((List<T>)list).get(index);
            }else{
                int i = 0;
                for(T t : list){
                    if(i == index){
                        return t;
                    }
                    i++;
                }
                return null;
            }
        }
        return null;
    }
    /**
     * Gives the position of the first element equal to value under Objects.equals, so a null value
     * matches the first null element. Returns -1 for a null or empty collection or when nothing
     * matches.
     */
    public static int indexOf(Collection<?> collection, Object value){
        if(collection != null && collection.size() > 0){
            int index = 0;
            for(Object obj : collection){
                if(Objects.equals(obj, value)){
                    return index;
                }
                index++;
            }
            return -1;
        }else{
            return -1;
        }
    }
    /**
     * Returns null when no comparator is given or the class cannot be created through its
     * no-argument constructor. Otherwise every element is copied into the new list, which is then
     * sorted in place, so the input is not reordered. The collection must not be null, because
     * addAll receives it unchecked.
     */
    public static <T> List<T> createSortList(Collection<T> collection, Comparator<? super T> comparator, Class<? extends List<T>> resultListClass){
        if(comparator == null){
            return null;
        }
        List<T> resultList = null;
        // Neither a null class nor the List interface itself can be instantiated, so an ArrayList
        // is used for both.
        if(resultListClass == null || List.class.equals(resultListClass)){
            resultList = new ArrayList<>();
        }else{
            try {
                resultList = resultListClass.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        resultList.addAll(collection);
        Collections.sort(resultList, comparator);
        return resultList;
    }

    /**
     * Collects the elements for which SortTool.compare of element and key returns 0, in iteration
     * order. Returns null without a comparator or when the result class cannot be created.
     */
    public static <T> Collection<T> compare(Collection<T> collection, T key, Comparator<? super T> comparator, Class<? extends Collection<T>> resultListClass){
        if(comparator == null){
            return null;
        }
        Collection<T> resultCollection = null;
        // Null, Collection and List get an ArrayList. An interface has no constructor, so Set gets
        // a HashSet and any other interface, for example Queue, gets a LinkedList.
        if(resultListClass == null || Collection.class.equals(resultListClass) || List.class.equals(resultListClass)){
            resultCollection = new ArrayList<>();
        }else if(resultListClass.isInterface()){
            if(Set.class.equals(resultListClass)){
                resultCollection = new HashSet<>();
            }else{
                resultCollection = new LinkedList<>();
            }
        }else {
            try {
                resultCollection = resultListClass.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        for(T t : collection){
            if(SortTool.compare(comparator, t, key) == 0){
                resultCollection.add(t);
            }
        }
        return resultCollection;
    }
}
