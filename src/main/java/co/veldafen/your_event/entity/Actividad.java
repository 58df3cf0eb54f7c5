/*
 * Holds one scheduled activity: its name, kind, details, id, and a day with start and end hours
 * kept as text, which are turned into Date values when asked for. setFechaInicio must be called
 * before setHoraInicio or setHoraFin, because those setters put the stored day in front of the
 * hour to form a "yyyy-MM-dd:HH:mm:ss" string. compareTo parses both start times, so lists of
 * activities sort by when they begin. dateToAmPm formats an hour and minute for display.
 */
package co.veldafen.your_event.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Actividad implements Comparable<Actividad>, Serializable {
    String nombre;
    String hora;
    String caracter;
    String informacion;
    int id;
    String fechaInicio;
    String horaInicio;
    String horaFin;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCaracter() {
        return caracter;
    }

    public void setCaracter(String caracter) {
        this.caracter = caracter;
    }

    public String getInformacion() {
        return informacion;
    }

    public void setInformacion(String informacion) {
        this.informacion = informacion;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Date getHoraInicio() {
        return stringToDate(this.horaInicio);
    }

    /**
     * Reads fechaInicio at call time, so the day must be set first; an hour of "14:30:00" is
     * appended after a colon, giving the day followed by ":14:30:00".
     */
    public void setHoraInicio(String hora) {
        this.horaInicio = fechaInicio + ":" + hora;
    }

    public Date getHoraFin() {
        return stringToDate(this.horaFin);
    }

    public void setHoraFin(String hora) {
        this.horaFin = fechaInicio + ":" + hora;
    }

    /**
     * When the text does not match the pattern, it prints the stack trace and returns null, for
     * example when the day was never set and the text starts with "null".
     */
    public Date stringToDate(String fecha) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        Date fechaDate = null;
        try {
            fechaDate = formatter.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fechaDate;
    }

    /**
     * Only hora2 is parsed, so it must already carry both the day and the time; fecha is not read.
     */
    public Date stringToDate(String fecha, String hora2) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        Date fechaDate = null;
        try {
            fechaDate = formatter.parse(hora2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fechaDate;
    }

    /**
     * Hours above 12 become PM and are zero-padded below 10, e.g. (14, 5) gives "02:05 PM". Other
     * hours stay AM and unpadded, e.g. (9, 30) gives "9:30 AM". Noon is 12 PM and midnight 12 AM.
     */
    public static String dateToAmPm(int hour, int minute){
        if (hour == 12) {
            return "12:" + (minute < 10 ? "0" : "") + minute + " PM";
        }
        // Midnight becomes 12 and, since 12 is not above 12, takes the AM branch: (0, 5) gives
        // "12:05 AM".
        if (hour == 0) {
            hour = 12;
        }
        if(hour > 12){
            if((hour-12) < 10){
                if(minute<10) {
                    return "0"+(hour-12) + ":0"+minute+" PM";
                }else {
                    return "0"+(hour-12) + ":"+minute+" PM";
                }
            }else{
                // Hours 22 and 23 leave two digits, so they get no padding: (22, 5) gives "10:05
                // PM".
                if(minute < 10){
                    return (hour-12) + ":0"+minute+" PM";
                }else {
                    return (hour-12) + ":"+minute+" PM";
                }
            }
        }else{
            if(minute < 10){
                return hour +":0"+minute+" AM";
            }else {
                return hour + ":" + minute + " AM";
            }
        }
    }

    @Override
    public int compareTo(Actividad o) {
        return this.getHoraInicio().compareTo(o.getHoraInicio());
    }
}
