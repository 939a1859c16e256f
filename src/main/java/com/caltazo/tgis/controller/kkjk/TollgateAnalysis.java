/*
 * Empty public class with no fields or methods.
 */
package com.caltazo.tgis.controller.kkjk;

public class TollgateAnalysis {

}
