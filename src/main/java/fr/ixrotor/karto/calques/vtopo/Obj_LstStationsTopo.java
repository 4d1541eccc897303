/*
 * Declares a lookup that returns a StationTopo for a given code string.
 */
package fr.ixrotor.karto.calques.vtopo;

public interface Obj_LstStationsTopo
{
    public StationTopo getStationTopo(String code);
};
