package com.solrefen.prixtel.model;

import android.content.Context;
import android.util.Log;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.utilis.MappingUtilities;
import com.solrefen.utilis.ConversationUtilities;

/**
 * One consumption entry; sorted by the position MappingUtilities gives its libelle.
 */
public class Consomation implements Comparable<Consomation> {
    public String libelle;
    public String volume;
    public String unite;

    /**
     *
     * @param appContext
     *
     * @return Le montant de la conso suivi d'un lebellé qui permet à
     * l'utilisateur de différencier bien les unité s'il y en a plusieurs.
     *
     * Le volume doit etre affiché :
     * -s’il est différent de 0
     * -si l'unité != o /Ko/Go/po ; affiché tel quel
     * cas spécifiques:
     * -si l'unité est Ko , Mo, Go, To ou po ; on le converti en charchant l'unité suivante
     * -Si l’unité=nb ,
     * 	=>si le forfait=SMS alors le volume=volume + ’messages’
     * 	sinon le volume s’affiche en l’état(pas d’unité à rajouter)
     * -Si l’unité=sec alors le volume sera sous la forme ##h ##m ##s
     * (On aura donc besoin de 2chiffres pour les minutes et les secondes)
     */
    public String getVolumeFormated(Context appContext) {
        // Returned when volume or unit is null or the volume is zero.
        String volumeToDisplay = appContext.getString(R.string.mes_consos_no_data);
        try {
            // A non-numeric volume throws here and the catch shows "volume unite" as is.
            if (volume!= null && unite != null && Double.valueOf(volume) != 0) {
                if (unite.equalsIgnoreCase("o") || unite.equalsIgnoreCase("ko")||
                        unite.equalsIgnoreCase("mo")|| unite.equalsIgnoreCase("go") ||
                        unite.equalsIgnoreCase("to")|| unite.equalsIgnoreCase("po")) {

                    // Byte units need an integer volume; "1.5" throws and falls back to the raw
                    // text.
                    return ConversationUtilities.HumanReadableByteCount(Long.valueOf(volume), unite);
                }
                if (unite.equalsIgnoreCase("nb")) {
                    //if(forfait=SMS alors le volume=volume + ’messages’)
                    if (libelle.toLowerCase().contains("sms")) {
                        return volume+" messages";
                    } else {
                        return volume;
                    }
                }

                if (unite.equalsIgnoreCase("sec")) {
                    int heure;
                    int minute;
                    int seconde;

                    // Example: 3725 gives "1h 02m 05s"; hours are not padded and may exceed 24.
                    // Decimal seconds throw and fall back to the raw text.
                    int temps = Integer.valueOf(volume);
                    heure = temps / 3600;
                    minute =  (temps - heure*3600) / 60;
                    seconde = temps - (heure*3600 + minute*60);

                    String sMinute=String.valueOf(minute);
                    String second=String.valueOf(seconde);
                    if (sMinute.length() == 1) {
                        sMinute="0"+sMinute;
                    }
                    if (second.length() == 1) {
                        second="0"+second;
                    }
                    return String.valueOf(heure)+"h "+sMinute+"m "+second+"s";
                }

                volumeToDisplay = volume + " " + unite;
            }
        } catch (Exception e) {
            Log.i("", "getVolumeFormated Exception " + e.getMessage());
            volumeToDisplay = volume + " " + unite;
        }
        return volumeToDisplay;
    }

    /**
     * A null or unparseable volume counts as 0.
     */
    public Long getVolume() {
        Long volumeToReturn = 0l;
        try {
            volumeToReturn = Long.valueOf(volume);
        } catch (Exception e) {
            volumeToReturn = 0l;
        }

        return volumeToReturn;
    }

    @Override
    public int compareTo(Consomation another) {
        // Difference of mapping positions, so order follows MappingUtilities and not the label
        // text.
        return MappingUtilities.getPosMappingValue(libelle) - MappingUtilities.getPosMappingValue(another.libelle);
    }
}
