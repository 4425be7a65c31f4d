/*
 * Describes a ticket: price, points and points type, park, and max, remaining and total counts. It
 * is Serializable.
 */
package cn.hz.ycqy.wonderlens.bean;

import java.io.Serializable;

public class Ticket implements Serializable{
    public double price;
    public String name; 
    public String park;
    public int maxNum;
    public int remainNum;
    public int totalNum;
    public int id; 
    public int points;
    public int pointsType;
}
