/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.example.fubaagent.baidumap;

public class BaiduMap {

}
