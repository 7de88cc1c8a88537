package com.lansator.queopPro;

import com.lansator.queopPro.activities.AppContext;
import com.lansator.queopPro.dto.EncuestaDTO;
import com.lansator.queopPro.dto.LoginDTO;
import com.lansator.queopPro.dto.ProtectorPantallaDTO;
import com.lansator.queopPro.dto.UsuarioDTO;

import java.net.HttpCookie;
import java.util.List;

/**
 * Holds state shared by every activity for as long as the application process lives. Activities
 * reach it by casting getApplicationContext().
 */
public class Session extends AppContext {

    private String marca;
    private String modelo;
    private boolean locked;
    private UsuarioDTO usuario;
    private EncuestaDTO encuestaActual;
    private LoginDTO login;
    private String hashActual;
    private List<HttpCookie> cookies;
    /**
     * This starts at 0. ActualizaApp sets it to 60,000 when it sends the user back to a survey or
     * login.
     */
    private long timeoutAlternativoUpdate = 0;
    private ProtectorPantallaDTO protectorPantalla;
    private String personal;

    public String getMarca(){
        return marca;
    }

    public void setMarca(String marca){
        this.marca = marca;
    }

    public String getModelo(){
        return modelo;
    }

    public void setModelo(String modelo){
        this.modelo = modelo;
    }

    public String getHashActual(){
        return hashActual;
    }

    public void setHashActual(String hashActual){
        this.hashActual = hashActual;
    }

    public boolean isLocked(){
        return locked;
    }

    public void setLocked(boolean locked){
        this.locked = locked;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }


    public UsuarioDTO getUsuario(){
        return usuario;
    }

    public void setUsuario(UsuarioDTO usuario){
        this.usuario = usuario;
    }

    public EncuestaDTO getEncuestaActual() {
        return encuestaActual;
    }

    public void setEncuestaActual(EncuestaDTO encuestaActual) {
        this.encuestaActual = encuestaActual;
    }

    public LoginDTO getLogin() {
        return login;
    }

    public void setLogin(LoginDTO login) {
        this.login = login;
    }

    /**
     * This returns the stored list itself, so a caller that changes the list changes the session's
     * cookies.
     */
    public List<HttpCookie> getCookies(){
        return cookies;
    }

    public void setCookies(List<HttpCookie> cookies) {
        this.cookies = cookies;
    }

    public long getTimeoutAlternativoUpdate() {
        return timeoutAlternativoUpdate;
    }

    public void setTimeoutAlternativoUpdate(long timeoutAlternativoUpdate){
        this.timeoutAlternativoUpdate = timeoutAlternativoUpdate;
    }

    public void setProtectorPantalla(ProtectorPantallaDTO protectorPantalla) {
        this.protectorPantalla = protectorPantalla;
    }

    /**
     * This never returns null. An empty ProtectorPantallaDTO is created on first use, and also on
     * the next call after setProtectorPantalla(null).
     */
    public ProtectorPantallaDTO getProtectorPantalla(){
        if(protectorPantalla==null){
            protectorPantalla = new ProtectorPantallaDTO();
        }

        return protectorPantalla;
    }
}
