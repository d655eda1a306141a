// The read-write pages: a question's blanks drawn from the app's JSON, answered with inputs, handed back
// through webInteraction; the answer pages show each answer against its key.
var blanks = [];
function app() { return window.webInteraction || {}; }
function parse(s) { try { return typeof s === 'string' ? JSON.parse(s || 'null') : s; } catch (e) { return null; } }
function flat(a) { var r = []; (a || []).forEach(function (x) { r = r.concat(Array.isArray(x) ? x : [x]); }); return r; }
function items(question, info) {
    var list = sub ? [info] : (question.info || []);
    return flat(list.map(function (i) { return (i.sub_question_info || []).length ? i.sub_question_info : [i]; }));
}
function draw(question, info, start, answers, mark) {
    var root = document.getElementById('rw'), n = parseInt(start, 10) || 1;
    question = parse(question) || {}; info = parse(info) || {}; answers = flat(parse(answers));
    root.innerHTML = sub ? '' : '<p class="q">' + (question.content || '') + '</p>';
    blanks = items(question, info).map(function (item, i) {
        var div = document.createElement('div'), own = answers[i] || '';
        div.innerHTML = '<p>' + (n + i) + '. ' + (item.content || '') + '</p>';
        var field;
        if ((item.choose || []).length) {
            item.choose.forEach(function (c) {
                var label = document.createElement('label'), r = document.createElement('input');
                r.type = 'radio'; r.name = 'b' + item.order; r.value = c.option; r.checked = c.option === own; r.disabled = !!mark;
                r.onchange = send;
                label.appendChild(r); label.appendChild(document.createTextNode(c.option + '. ' + c.value));
                div.appendChild(label);
            });
        } else {
            field = document.createElement('input'); field.value = own; field.disabled = !!mark;
            field.onfocus = function () { focusOn(item.order, field); };
            field.onblur = function () { if (app().kttp_blurFocus) app().kttp_blurFocus(); };
            field.onchange = send;
            div.appendChild(field);
        }
        if (mark) {
            var right = own.trim().toLowerCase() === String(item.answer || '').trim().toLowerCase();
            var p = document.createElement('p');
            p.className = own ? (right ? 'right' : 'wrong') : 'none';
            p.innerText = '你的答案: ' + (own || '未作答') + '  正确答案: ' + (item.answer || '') + (item.analysis ? '  ' + item.analysis : '');
            div.appendChild(p);
        }
        root.appendChild(div);
        return {order: item.order, div: div, field: field};
    });
}
function value(b) {
    if (b.field) return b.field.value;
    var c = b.div.querySelector('input:checked');
    return c ? c.value : '';
}
function focusOn(order, field) {
    var r = field.getBoundingClientRect();
    if (app().kttb_blankFocus) app().kttb_blankFocus(order, r.top, r.height, window.scrollY, document.body.scrollHeight, window.devicePixelRatio || 1);
}
function send() { if (sub) getRwAnswerStr(); }
function find(order) { return blanks.filter(function (b) { return String(b.order) === String(order); })[0]; }
function setDxQuestion(question, info, start, answers) { draw(question, info, start, answers, false); }
function setDxAnswer1(question, info, start, answers) { draw(question, info, start, answers, true); }
function comTaskReading(question, start, answers, panel, info) { draw(question, info, start, answers, true); }
function getRwAnswerStr() {
    var result = blanks.map(function (b) { return {order: b.order, value: [{value: value(b)}]}; });
    if (app().getRwWord) app().getRwWord(JSON.stringify(result));
}
function setRwAnswerForIndex(order, answer) {
    var b = find(order);
    if (!b) return;
    if (b.field) b.field.value = answer || '';
    else Array.prototype.forEach.call(b.div.querySelectorAll('input'), function (r) { r.checked = r.value === answer; });
}
function setRwFocusForIndex(order) { var b = find(order); if (b && b.field) b.field.focus(); }
function goNextBlank() {
    var fields = blanks.filter(function (b) { return b.field; }), i = fields.map(function (b) { return b.field; }).indexOf(document.activeElement);
    if (i >= 0 && i + 1 < fields.length) fields[i + 1].field.focus();
    else if (app().scrollNextPage) app().scrollNextPage();
}
function inputBlur() { if (document.activeElement) document.activeElement.blur(); }
function kttb_setDivBotton(height) { document.getElementById('div_bottom').style.height = height + 'px'; }
function kttb_rmDivBottom() { kttb_setDivBotton(0); }
function kttb_scrollTop(top) { window.scrollTo(0, top); }
