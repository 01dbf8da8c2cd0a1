/*
 * Keeps cars in memory, looked up by name and by id in three maps that only addCar fills.
 * createCar writes through CarDao and then caches the car, while the lookups read only the maps,
 * so a car stored without this class returns null or 0.
 */
package com.valbeno.android.mycar.db.dao;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.CarVO;

import java.util.HashMap;
import java.util.Map;

public class CacheCarDao {
    /**
     * Map storing the cars
     */
    private Map<String, Long> mapCarIdByName;
    private Map<String, CarVO> mapCarByName;
    private Map<Long, CarVO> mapCarById;

    public CacheCarDao() {
        // Car Map
        mapCarIdByName = new HashMap<String, Long>();
        mapCarByName = new HashMap<String, CarVO>();
        mapCarById = new HashMap<Long, CarVO>();
    }

    public void addCar(CarVO car) {
        // A later car with the same name or id replaces the earlier entry in the matching maps.
        mapCarIdByName.put(car.getName(), car.getId());
        mapCarByName.put(car.getName(), car);
        mapCarById.put(car.getId(), car);
    }

    public long createCar(MyCarDbAdapter mcda, CarVO car) {
        // The car is cached after the database insert, and the maps use car.getId() as it is at
        // that point.
        long newId = CarDao.createCar(mcda, car);
        //
        addCar(car);
        return newId;
    }

    public CarVO getCar(MyCarDbAdapter mcda, long id) {
        return mapCarById.get(id);
    }

    public CarVO getCarByName(MyCarDbAdapter mcda, String name) {
        return mapCarByName.get(name);
    }

    public long getCarIdByName(MyCarDbAdapter mcda, String name) {
        // Returns 0 when the name is not cached.
        Long ret = mapCarIdByName.get(name);
        if (ret != null) {
            return ret;
        } else {
            return 0;
        }
    }
}
